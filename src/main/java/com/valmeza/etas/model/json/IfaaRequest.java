/*
 * Gson reads and writes this bean by field name, so each field name is a JSON key of the "ifaa"
 * object inside IfaaServerRequest, and renaming a field changes what goes over the wire. String
 * fields left unset stay null, and GsonUtil's Gson leaves them out of the JSON.
 */
package com.valmeza.etas.model.json;

/**
 * The "ifaa" part of a request: who asks, for which app and device, and the authenticator's
 * data (message, Base64).
 */
public class IfaaRequest {
    private String version;
    /**
     * A plain number: IfaaBaseInfo.IFAAAuthTypeEnum's values are 1 for fingerprint and 2 for face.
     * An unset int goes out as 0, because Gson only leaves out nulls.
     */
    private int authType;
    private String userid;
    private String appid;
    private String message;
    private String token;
    private String deviceid;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
}
