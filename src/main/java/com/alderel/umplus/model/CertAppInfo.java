/*
 * A plain bean tying an account, by name and uid, to a certificate serial number and one String of
 * app information; its setters store values as given, and id is 0 until set.
 */
package com.alderel.umplus.model;

public class CertAppInfo {

    private int id;
    private String accountName;
    private String accountUid;
    /**
     * A single String, not a list; any structure inside it is left to its readers to parse.
     */
    private String certAppInfos;
    private String certSN;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountUid() {
        return accountUid;
    }

    public void setAccountUid(String accountUid) {
        this.accountUid = accountUid;
    }

    public String getCertAppInfos() {
        return certAppInfos;
    }

    public void setCertAppInfos(String certAppInfos) {
        this.certAppInfos = certAppInfos;
    }

    public String getCertSN() {
        return certSN;
    }

    public void setCertSN(String certSN) {
        this.certSN = certSN;
    }

}
