/*
 * The "transaction" object of IfaaServerRequest, written by Gson with the keys id, payload and
 * type. Fields that were never set are left out of the JSON.
 */
package com.valmeza.etas.model.json;

/**
 * The host's transaction the server is told of.
 */
public class Transaction {
    private String id;
    private String payload;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
