package com.valmeza.etas.model.json;

/**
 * The attestation of a registration: tbs, Base64 of the JSON {"ifaa":{"token":...}}.
 */
public class Attestation {
    private String tbs;

    public String getTbs() {
        return tbs;
    }
}
