/*
 * A mutable record of one certificate entry: String and int fields whose getters and setters store
 * values as given, with no checks or conversion. SealSignUtil.sealPdfSign gets an instance from
 * CertDao.getCertByCertsn by serial and account name, gives up when privatekey is null or empty,
 * and otherwise signs with it and copies certificate and certtype into its output. The two STATUS
 * constants name values for the status field, and every int field starts at 0.
 */
package com.alderel.umplus.model;

public class Cert {

    // 证书状态：已申请未下载 / 已下载可用
    public static final int STATUS_APPLY_CERT = 0;
    public static final int STATUS_DOWNLOAD_CERT = 1;


    /**
     * id, like every int field here, reads 0 on a new Cert until its setter runs.
     */
    private int id;
    /**
     * certsn together with accountname is the pair SealSignUtil passes to CertDao to find this
     * record.
     */
    private String certsn;
    private String envsn;
    /**
     * Kept as a String; SealSignUtil.sealPdfSign treats both null and "" here as no key and
     * returns with an empty signature.
     */
    private String privatekey;
    /**
     * certificate and certtype are what sealPdfSign copies out as strCert and strCertType after a
     * successful signature.
     */
    private String certificate;
    private String keystore;
    private String enccertificate;
    private String enckeystore;
    private String certchain;
    /**
     * A new Cert has status 0, which equals STATUS_APPLY_CERT; setStatus stores any int, so only
     * its callers keep it to the two STATUS values.
     */
    private int status;
    private String accountname;
    /**
     * notbeforetime and validtime are kept as text and never parsed here, so their format is
     * whatever the writer stored.
     */
    private String notbeforetime;
    private String validtime;
    private int uploadstatus;
    private String certtype;
    private int signalg;
    private String containerid;
    private int algtype;
    private int savetype;
    private String devicesn;
    private String certname;
    private String certhash;
    private int fingertype;
    private String sealsn;
    private int sealstate;
    private int certlevel;
    private int sdkid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCertsn() {
        return certsn;
    }

    public void setCertsn(String certsn) {
        this.certsn = certsn;
    }

    public String getEnvsn() {
        return envsn;
    }

    public void setEnvsn(String envsn) {
        this.envsn = envsn;
    }

    public String getPrivatekey() {
        return privatekey;
    }

    public void setPrivatekey(String privatekey) {
        this.privatekey = privatekey;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getKeystore() {
        return keystore;
    }

    public void setKeystore(String keystore) {
        this.keystore = keystore;
    }

    public String getEnccertificate() {
        return enccertificate;
    }

    public void setEnccertificate(String enccertificate) {
        this.enccertificate = enccertificate;
    }

    public String getEnckeystore() {
        return enckeystore;
    }

    public void setEnckeystore(String enckeystore) {
        this.enckeystore = enckeystore;
    }

    public String getCertchain() {
        return certchain;
    }

    public void setCertchain(String certchain) {
        this.certchain = certchain;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getNotbeforetime() {
        return notbeforetime;
    }

    public void setNotbeforetime(String notbeforetime) {
        this.notbeforetime = notbeforetime;
    }

    public String getValidtime() {
        return validtime;
    }

    public void setValidtime(String validtime) {
        this.validtime = validtime;
    }

    public int getUploadstatus() {
        return uploadstatus;
    }

    public void setUploadstatus(int uploadstatus) {
        this.uploadstatus = uploadstatus;
    }

    public String getCerttype() {
        return certtype;
    }

    public void setCerttype(String certtype) {
        this.certtype = certtype;
    }

    public int getSignalg() {
        return signalg;
    }

    public void setSignalg(int signalg) {
        this.signalg = signalg;
    }

    public String getContainerid() {
        return containerid;
    }

    public void setContainerid(String containerid) {
        this.containerid = containerid;
    }

    public int getAlgtype() {
        return algtype;
    }

    public void setAlgtype(int algtype) {
        this.algtype = algtype;
    }

    public int getSavetype() {
        return savetype;
    }

    public void setSavetype(int savetype) {
        this.savetype = savetype;
    }

    public String getDevicesn() {
        return devicesn;
    }

    public void setDevicesn(String devicesn) {
        this.devicesn = devicesn;
    }

    public String getCertname() {
        return certname;
    }

    public void setCertname(String certname) {
        this.certname = certname;
    }

    public String getCerthash() {
        return certhash;
    }

    public void setCerthash(String certhash) {
        this.certhash = certhash;
    }

    public int getFingertype() {
        return fingertype;
    }

    public void setFingertype(int fingertype) {
        this.fingertype = fingertype;
    }

    public String getSealsn() {
        return sealsn;
    }

    public void setSealsn(String sealsn) {
        this.sealsn = sealsn;
    }

    public int getSealstate() {
        return sealstate;
    }

    public void setSealstate(int sealstate) {
        this.sealstate = sealstate;
    }

    public int getCertlevel() {
        return certlevel;
    }

    public void setCertlevel(int certlevel) {
        this.certlevel = certlevel;
    }

    /**
     * sdkid, like uploadstatus, sealstate and certlevel, is a bare int whose values are set only
     * by the code that writes it.
     */
    public int getSdkid() {
        return sdkid;
    }

    public void setSdkid(int sdkid) {
        this.sdkid = sdkid;
    }

}
