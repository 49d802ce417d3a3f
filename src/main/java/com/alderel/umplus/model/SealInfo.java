/*
 * A mutable record of one seal: identifiers, certificate and picture values, validity bounds and
 * status ints, with plain getters and setters that store values unchecked. Every field except id,
 * state, downloadstatus and sdkid is a String, the picture width and height included, so any
 * numeric use needs parsing by the caller.
 */
package com.alderel.umplus.model;

public class SealInfo {

    /**
     * id, state, downloadstatus and sdkid are ints and read 0 on a new SealInfo until set.
     */
    private int id;
    private String vid;
    private String sealname;
    private String sealsn;
    private String issuercert;
    private String cert;
    private String picdata;
    private String pictype;
    /**
     * picwidth and picheight are text, e.g. "120", and must be parsed before any arithmetic; a
     * non-numeric value is stored without complaint.
     */
    private String picwidth;
    private String picheight;
    /**
     * notbefore and notafter are stored as given; nothing here compares them or checks that
     * notbefore comes first.
     */
    private String notbefore;
    private String notafter;
    private String signal;
    private String extensions;
    /**
     * accountname, certsn and sealsn share their names with fields of Cert, but nothing in this
     * class links the two records.
     */
    private String accountname;
    private String certsn;
    private int state;
    /**
     * downloadstatus, like state, accepts any int through its setter; no values are defined for it
     * here.
     */
    private int downloadstatus;
    private int sdkid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getSealname() {
        return sealname;
    }

    public void setSealname(String sealname) {
        this.sealname = sealname;
    }

    public String getSealsn() {
        return sealsn;
    }

    public void setSealsn(String sealsn) {
        this.sealsn = sealsn;
    }

    public String getIssuercert() {
        return issuercert;
    }

    public void setIssuercert(String issuercert) {
        this.issuercert = issuercert;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getPicdata() {
        return picdata;
    }

    public void setPicdata(String picdata) {
        this.picdata = picdata;
    }

    public String getPictype() {
        return pictype;
    }

    public void setPictype(String pictype) {
        this.pictype = pictype;
    }

    public String getPicwidth() {
        return picwidth;
    }

    public void setPicwidth(String picwidth) {
        this.picwidth = picwidth;
    }

    public String getPicheight() {
        return picheight;
    }

    public void setPicheight(String picheight) {
        this.picheight = picheight;
    }

    public String getNotbefore() {
        return notbefore;
    }

    public void setNotbefore(String notbefore) {
        this.notbefore = notbefore;
    }

    public String getNotafter() {
        return notafter;
    }

    public void setNotafter(String notafter) {
        this.notafter = notafter;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public String getExtensions() {
        return extensions;
    }

    public void setExtensions(String extensions) {
        this.extensions = extensions;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getCertsn() {
        return certsn;
    }

    public void setCertsn(String certsn) {
        this.certsn = certsn;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDownloadstatus() {
        return downloadstatus;
    }

    public void setDownloadstatus(int downloadstatus) {
        this.downloadstatus = downloadstatus;
    }

    public int getSdkid() {
        return sdkid;
    }

    public void setSdkid(int sdkid) {
        this.sdkid = sdkid;
    }

}
