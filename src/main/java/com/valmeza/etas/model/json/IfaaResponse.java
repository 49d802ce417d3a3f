package com.valmeza.etas.model.json;

/**
 * The "ifaa" part of a server reply: its code (Common.IFAA_RESPONSE_CODES), the message (the
 * request for the authenticator, Base64, or an error text), the token and the attestation.
 */
public class IfaaResponse {
    private int code;
    private String message;
    private String token;
    private Attestation attestation;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Attestation getAttestation() {
        return attestation;
    }
}
