/*
 * Holds a server reply made of a version string, a transaction and an ifaa section, and converts
 * it to and from JSON through the shared Gson returned by GsonUtil.getAllJson; fromJson logs the
 * raw input before parsing.
 */
package com.valmeza.etas.model.json;

import com.valmeza.etas.utils.GsonUtil;
import com.valmeza.etas.utils.MyLog;

public class IfaaServerResponse{

    private String version;
    private Transaction transaction;
    private IfaaResponse ifaa;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public IfaaResponse getIfaa() {
        return ifaa;
    }

    public void setIfaa(IfaaResponse ifaa) {
        this.ifaa = ifaa;
    }

    /**
     * Returns null instead of throwing when parsing fails, since the exception is caught and only
     * logged; Gson also yields null for null or empty input, so callers must null-check the
     * result.
     */
    public static IfaaServerResponse fromJson(String jsonStr){
        MyLog.debug("jsonStr = "+jsonStr);
        IfaaServerResponse ifaaServerResponse = null;
        try {
            ifaaServerResponse = GsonUtil.getAllJson().fromJson(jsonStr,IfaaServerResponse.class);
        }catch (Exception e){
            MyLog.error("IfaaServerResponse fromJson error:"+e.getMessage());
        }
        return ifaaServerResponse;
    }

    public String toJson(){
        return GsonUtil.getAllJson().toJson(this);
    }
}
