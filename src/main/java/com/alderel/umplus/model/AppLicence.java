/*
 * Holds one app licence record as seven private fields, each read and replaced through a getter
 * and setter that store and return the value unchanged. The notBefore and notAfter fields are
 * plain strings, so nothing here parses them or checks that one comes before the other.
 */
package com.alderel.umplus.model;

public class AppLicence {

    private int id;
    private String appid;
    private String apppackagename;
    private String authkeyiD;
    private String licence;
    private String notBefore;
    private String notAfter;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getApppackagename() {
        return apppackagename;
    }

    public void setApppackagename(String apppackagename) {
        this.apppackagename = apppackagename;
    }

    /**
     * The accessor names follow the field's mixed casing exactly.
     */
    public String getAuthkeyiD() {
        return authkeyiD;
    }

    public void setAuthkeyiD(String authkeyiD) {
        this.authkeyiD = authkeyiD;
    }

    public String getLicence() {
        return licence;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }

    public String getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

}
