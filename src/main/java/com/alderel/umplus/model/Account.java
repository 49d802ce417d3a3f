/*
 * Holds one account's data as a plain mutable object, with every private field read or replaced
 * only through its matching getter and setter. No method checks, converts or combines values, so
 * each getter returns exactly what the last call to its setter stored. Fields that are never set
 * keep the Java defaults: 0 for the int fields and null for the String fields. This means a caller
 * cannot tell an unset number from a stored 0. No state is shared and no call order is required,
 * so an instance may be filled field by field in any sequence.
 */
package com.alderel.umplus.model;

public class Account {

    /**
     * Plain int with no range check, and nothing in this class makes it unique, so two instances
     * can carry the same id.
     */
    private int id;
    private String name;
    private String password;
    /**
     * Like the other int flags in this class, it accepts any value, negative included, and an
     * unset field reads as 0.
     */
    private int status;
    private int active;
    private String identityName;
    private String identityCode;
    private String copyIDPhoto;
    private int type;
    private String appIDInfo;
    private String orgName;
    private int saveType;
    private int certType;
    private int loginType;
    private String accountuid;
    private String mobile;
    private String email;
    private int identityType;
    /**
     * Stored as an int rather than a boolean, so the field holds any number it is given, and an
     * unset one reads as 0.
     */
    private int isValid;
    private int notifyMode;
    private String countryName;
    private String provinceName;
    private String localityName;
    private String orgUnitName;
    private String postalAddress;
    private String postalCode;
    /**
     * Kept as text, so no date parsing or format check happens here, and whatever string the
     * setter receives is returned unchanged.
     */
    private String registerTime;
    private String source;
    private String weChatNo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the field exactly as last set, with no transformation applied by this class.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getIdentityName() {
        return identityName;
    }

    public void setIdentityName(String identityName) {
        this.identityName = identityName;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public String getCopyIDPhoto() {
        return copyIDPhoto;
    }

    public void setCopyIDPhoto(String copyIDPhoto) {
        this.copyIDPhoto = copyIDPhoto;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAppIDInfo() {
        return appIDInfo;
    }

    public void setAppIDInfo(String appIDInfo) {
        this.appIDInfo = appIDInfo;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public int getSaveType() {
        return saveType;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public int getCertType() {
        return certType;
    }

    public void setCertType(int certType) {
        this.certType = certType;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * Returns the identifier text exactly as set. It is separate from the int id field, and this
     * class does not keep the two in sync.
     */
    public String getAccountuid() {
        return accountuid;
    }

    public void setAccountuid(String accountuid) {
        this.accountuid = accountuid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getIdentityType() {
        return identityType;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public int getNotifyMode() {
        return notifyMode;
    }

    public void setNotifyMode(int notifyMode) {
        this.notifyMode = notifyMode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getLocalityName() {
        return localityName;
    }

    public void setLocalityName(String localityName) {
        this.localityName = localityName;
    }

    public String getOrgUnitName() {
        return orgUnitName;
    }

    public void setOrgUnitName(String orgUnitName) {
        this.orgUnitName = orgUnitName;
    }

    public String getPostalAddress() {
        return postalAddress;
    }

    public void setPostalAddress(String postalAddress) {
        this.postalAddress = postalAddress;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getWeChatNo() {
        return weChatNo;
    }

    /**
     * Like every other setter here, it overwrites the field unconditionally, so passing null
     * clears it.
     */
    public void setWeChatNo(String weChatNo) {
        this.weChatNo = weChatNo;
    }

}
