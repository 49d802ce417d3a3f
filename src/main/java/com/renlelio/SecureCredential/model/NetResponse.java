package com.renlelio.SecureCredential.model;

import com.renlelio.SecureCredential.util.XmlUtil;

import java.util.Hashtable;

/**
 * A reply of the credential server: the HTTP status, the body, and the fields of the body's
 * Response (Head: ResultCode, ResultDesc; Body: BusinessCode, Token, Validity).
 */
public class NetResponse {

    private final int statusCode;
    private final String body;
    private final Hashtable<?, ?> fields;

    /**
     * @param statusCode HTTP status, or -1 when the server could not be reached
     */
    public NetResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
        Hashtable<?, ?> parsed = XmlUtil.parse(body);
        this.fields = parsed == null ? new Hashtable<>() : parsed;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    /** The business result: 0 done, 4 refused; -1 when the reply has none. */
    public int getBusinessCode() {
        try {
            return Integer.parseInt(String.valueOf(fields.get("BusinessCode")));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The token: the PDF password encrypted to the user's key, Base64. */
    public String getToken() {
        return (String) fields.get("Token");
    }

    /** How long the token may be kept, in minutes. */
    public String getValidity() {
        return (String) fields.get("Validity");
    }
}
