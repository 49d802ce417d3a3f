/*
 * A mutable data holder for one organisation record. It covers the organisation's name and paper
 * details, the lr-prefixed person's paper details, location, a set of registration numbers, linked
 * account data, phone, type and sdkid. Values come in through the long constructor or the setters
 * and go out through the getters, with no validation or derived values. Unset String fields stay
 * null and unset int fields stay 0.
 */
package com.alderel.umplus.model;

public class OrgInfo {

    /**
     * id is never set by the long constructor, so it stays 0 until setId is called.
     */
    private int    id;
    private String commonName;
    /**
     * paperType is an int code and paperNo the matching number string; the two are set and read
     * separately, so nothing keeps them consistent.
     */
    private int    paperType;
    private String paperNo;
    private int    certification;
    private String lrName;
    /**
     * lrPaperType and lrPaperNo follow the same int-code-plus-string pattern as paperType and
     * paperNo, for the person given by lrName.
     */
    private int    lrPaperType;
    private String lrPaperNo;

    private String countryName;
    private String provinceName;
    private String localityName;
    /**
     * These String numbers are plain fields: none is checked for format, length or uniqueness, and
     * null is allowed for each.
     */
    private String creditNumber;
    private String organizationCode;
    private String icRegistrationNumber;
    private String taxationNumber;
    private String institutionsNumber;
    private String insuranceNumber;
    private String organizationUid;
    /**
     * accountName and accountUid are only reachable through their setters, because the long
     * constructor does not take them.
     */
    private String accountName;
    private String accountUid;
    private String phoneno;
    /**
     * orgType is left out of the long constructor as well and defaults to 0.
     */
    private int orgType;

    public int getOrgType() {
        return orgType;
    }

    public void setOrgType(int orgType) {
        this.orgType = orgType;
    }

    public String getPhoneno() {
        return phoneno;
    }

    public void setPhoneno(String phoneno) {
        this.phoneno = phoneno;
    }

    /**
     * sdkid's field is declared below the accessors; position does not matter in Java, and like
     * orgType it is only set through its setter.
     */
    public int getSdkid() {
        return sdkid;
    }

    public void setSdkid(int sdkid) {
        this.sdkid = sdkid;
    }

    private int sdkid;

    /**
     * The no-argument constructor leaves every field at its default, for callers that fill the
     * object through setters.
     */
    public OrgInfo() {
    }

    /**
     * The arguments are positional and several neighbours share a type (three ints and fifteen
     * Strings), so swapping two of them still compiles. It sets 18 of the 23 fields and leaves id,
     * accountName, accountUid, orgType and sdkid at their defaults.
     */
    public OrgInfo(String commonName, int paperType, String paperNo, int certification, String lrName, int lrPaperType, String lrPaperNo, String countryName, String provinceName, String localityName, String creditNumber, String organizationCode, String icRegistrationNumber, String taxationNumber, String institutionsNumber, String insuranceNumber,String organizationUid,String phoneno) {
        this.commonName = commonName;
        this.paperType = paperType;
        this.paperNo = paperNo;
        this.certification = certification;
        this.lrName = lrName;
        this.lrPaperType = lrPaperType;
        this.lrPaperNo = lrPaperNo;
        this.countryName = countryName;
        this.provinceName = provinceName;
        this.localityName = localityName;
        this.creditNumber = creditNumber;
        this.organizationCode = organizationCode;
        this.icRegistrationNumber = icRegistrationNumber;
        this.taxationNumber = taxationNumber;
        this.institutionsNumber = institutionsNumber;
        this.insuranceNumber = insuranceNumber;
        this.organizationUid = organizationUid;
        this.phoneno = phoneno;

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public int getPaperType() {
        return paperType;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    public String getPaperNo() {
        return paperNo;
    }

    public void setPaperNo(String paperNo) {
        this.paperNo = paperNo;
    }

    public int getCertification() {
        return certification;
    }

    public void setCertification(int certification) {
        this.certification = certification;
    }

    public String getLrName() {
        return lrName;
    }

    public void setLrName(String lrName) {
        this.lrName = lrName;
    }

    public int getLrPaperType() {
        return lrPaperType;
    }

    public void setLrPaperType(int lrPaperType) {
        this.lrPaperType = lrPaperType;
    }

    public String getLrPaperNo() {
        return lrPaperNo;
    }

    public void setLrPaperNo(String lrPaperNo) {
        this.lrPaperNo = lrPaperNo;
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

    public String getCreditNumber() {
        return creditNumber;
    }

    public void setCreditNumber(String creditNumber) {
        this.creditNumber = creditNumber;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public String getIcRegistrationNumber() {
        return icRegistrationNumber;
    }

    public void setIcRegistrationNumber(String icRegistrationNumber) {
        this.icRegistrationNumber = icRegistrationNumber;
    }

    public String getTaxationNumber() {
        return taxationNumber;
    }

    public void setTaxationNumber(String taxationNumber) {
        this.taxationNumber = taxationNumber;
    }

    public String getInstitutionsNumber() {
        return institutionsNumber;
    }

    public void setInstitutionsNumber(String institutionsNumber) {
        this.institutionsNumber = institutionsNumber;
    }

    public String getInsuranceNumber() {
        return insuranceNumber;
    }

    public void setInsuranceNumber(String insuranceNumber) {
        this.insuranceNumber = insuranceNumber;
    }

    public String getOrganizationUid() {
        return organizationUid;
    }

    public void setOrganizationUid(String organizationUid) {
        this.organizationUid = organizationUid;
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
}
