/*
 * The whole request body for the IFAA server, serialized by toJson. The nested Transaction and
 * IfaaRequest become the "transaction" and "ifaa" objects, and any field left null is not written.
 */
package com.valmeza.etas.model.json;

import com.valmeza.etas.utils.GsonUtil;

/**
 * A request for the IFAA server: {"action", "version", "transaction", "ifaa"}.
 */
public class IfaaServerRequest {
    private String action;
    private String version;
    private Transaction transaction;
    private IfaaRequest ifaa;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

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

    public IfaaRequest getIfaa() {
        return ifaa;
    }

    public void setIfaa(IfaaRequest ifaa) {
        this.ifaa = ifaa;
    }

    /**
     * This uses the one shared Gson, so null members are dropped and '=' in Base64 messages is
     * written as it is. A request with only action set gives {"action":"..."}.
     */
    public String toJson() {
        return GsonUtil.getAllJson().toJson(this);
    }
}
