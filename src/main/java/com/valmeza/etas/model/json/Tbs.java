/*
 * A parsed attestation's tbs payload, which wraps an IfaaResponse so the token can be read at
 * getIfaa().getToken().
 */
package com.valmeza.etas.model.json;

import com.valmeza.etas.utils.GsonUtil;
import com.valmeza.etas.utils.MyLog;

/**
 * The signed part of an attestation: {"ifaa":{"token":...}}.
 */
public class Tbs {
    private IfaaResponse ifaa;

    public IfaaResponse getIfaa() {
        return ifaa;
    }

    /**
     * Any parse failure is logged and gives null, so callers must check for null. Valid JSON
     * without an "ifaa" key still gives a Tbs, but its getIfaa() is null.
     */
    public static Tbs fromJson(String jsonStr) {
        try {
            return GsonUtil.getAllJson().fromJson(jsonStr, Tbs.class);
        } catch (Exception e) {
            MyLog.error("Tbs fromJson error:" + e.getMessage());
            return null;
        }
    }
}
