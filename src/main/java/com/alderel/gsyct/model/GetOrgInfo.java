/*
 * Plain holder for an organisation record: agent contact details, location names, one String per
 * kind of registration or licence number, an account id, integer type and status codes, and result
 * text. Every field is private and has one getter and one setter. Each getter or setter returns or
 * stores the value unchanged. There is no validation, conversion or default beyond Java's own.
 */
package com.alderel.gsyct.model;

public class GetOrgInfo {
    /**
     * Field names start with a capital letter, so each accessor name is get or set followed by the
     * field name as written, for example AgentEmail gives getAgentEmail.
     */
    private String AgentEmail;
    private String AgentMobile;
    private String AgentName;
    private String AgentIdentityCode;
    private String CountryName;
    private String ProvinceName;
    private String LocalityName;
    private String OrgUnitName;
    private String CreditNumber;//统一社会信用代码number
    private String OrganizationCode;
    private String ICRegistrationNumber;
    private String TaxationNumber;
    private String AccumulationFundNumber;
    private String InstitutionsNumber;
    private String AssociationNumber;
    private String GovernmentInstitutionsNumber;
    private String LawFirmLicence;
    private String IndividualICLicence;
    private String ForeignCompanyRegisterCode;
    private String InsuranceNumber;
    /**
     * AccountUID is held as a String, so the identifier is kept exactly as given, with no numeric
     * parsing.
     */
    private String AccountUID;
    /**
     * This int field, like Status, IsValid, Source, NotifyMode and IdentityType, starts at 0. A
     * value that was never set therefore reads back as 0 and cannot be told apart from an explicit
     * zero.
     */
    private int Type;
    private int Status;
    private int IsValid;
    private int Source;
    /**
     * RegisterTime is a plain String, and nothing here parses it as a date, so its format is
     * whatever the setter was given.
     */
    private String RegisterTime;
    /**
     * Return and Result are separate fields with their own accessors, and setting one never
     * changes the other.
     */
    private String Return;
    private String Result;
    private int NotifyMode;
    /**
     * Name and IdentityCode are separate from AgentName and AgentIdentityCode; nothing in this
     * class copies values between the two pairs.
     */
    private String Name;
    private int IdentityType;
    private String IdentityCode;

    public String getAgentEmail() {
        return AgentEmail;
    }

    /**
     * Setters store the argument as given, including null or an empty string, with no trimming or
     * checks.
     */
    public void setAgentEmail(String agentEmail) {
        AgentEmail = agentEmail;
    }

    public String getAgentMobile() {
        return AgentMobile;
    }

    public void setAgentMobile(String agentMobile) {
        AgentMobile = agentMobile;
    }

    public String getAgentName() {
        return AgentName;
    }

    public void setAgentName(String agentName) {
        AgentName = agentName;
    }

    public String getAgentIdentityCode() {
        return AgentIdentityCode;
    }

    public void setAgentIdentityCode(String agentIdentityCode) {
        AgentIdentityCode = agentIdentityCode;
    }

    /**
     * From here on the accessors do not follow the order in which the fields are declared. Find an
     * accessor by its name rather than by its position when adding or changing a field.
     */
    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    /**
     * IsValid is an int rather than a boolean, so callers compare it against a number, and any int
     * value is accepted.
     */
    public int getIsValid() {
        return IsValid;
    }

    public void setIsValid(int isValid) {
        IsValid = isValid;
    }

    public int getSource() {
        return Source;
    }

    public void setSource(int source) {
        Source = source;
    }

    public String getRegisterTime() {
        return RegisterTime;
    }

    public void setRegisterTime(String registerTime) {
        RegisterTime = registerTime;
    }

    public int getNotifyMode() {
        return NotifyMode;
    }

    public void setNotifyMode(int notifyMode) {
        NotifyMode = notifyMode;
    }

    public String getCountryName() {
        return CountryName;
    }

    public void setCountryName(String countryName) {
        CountryName = countryName;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
    }

    public String getLocalityName() {
        return LocalityName;
    }

    public void setLocalityName(String localityName) {
        LocalityName = localityName;
    }

    public String getOrgUnitName() {
        return OrgUnitName;
    }

    public void setOrgUnitName(String orgUnitName) {
        OrgUnitName = orgUnitName;
    }

    public String getCreditNumber() {
        return CreditNumber;
    }

    public void setCreditNumber(String creditNumber) {
        CreditNumber = creditNumber;
    }

    public String getOrganizationCode() {
        return OrganizationCode;
    }

    public void setOrganizationCode(String organizationCode) {
        OrganizationCode = organizationCode;
    }

    public String getICRegistrationNumber() {
        return ICRegistrationNumber;
    }

    /**
     * The parameter has exactly the field's name, so this. is needed to reach the field. Without
     * it the parameter would be assigned to itself and the field would keep its old value.
     */
    public void setICRegistrationNumber(String ICRegistrationNumber) {
        this.ICRegistrationNumber = ICRegistrationNumber;
    }

    public String getTaxationNumber() {
        return TaxationNumber;
    }

    public void setTaxationNumber(String taxationNumber) {
        TaxationNumber = taxationNumber;
    }

    public String getAccumulationFundNumber() {
        return AccumulationFundNumber;
    }

    public void setAccumulationFundNumber(String accumulationFundNumber) {
        AccumulationFundNumber = accumulationFundNumber;
    }

    public String getInstitutionsNumber() {
        return InstitutionsNumber;
    }

    public void setInstitutionsNumber(String institutionsNumber) {
        InstitutionsNumber = institutionsNumber;
    }

    public String getAssociationNumber() {
        return AssociationNumber;
    }

    public void setAssociationNumber(String associationNumber) {
        AssociationNumber = associationNumber;
    }

    public String getGovernmentInstitutionsNumber() {
        return GovernmentInstitutionsNumber;
    }

    public void setGovernmentInstitutionsNumber(String governmentInstitutionsNumber) {
        GovernmentInstitutionsNumber = governmentInstitutionsNumber;
    }

    public String getLawFirmLicence() {
        return LawFirmLicence;
    }

    public void setLawFirmLicence(String lawFirmLicence) {
        LawFirmLicence = lawFirmLicence;
    }

    public String getIndividualICLicence() {
        return IndividualICLicence;
    }

    public void setIndividualICLicence(String individualICLicence) {
        IndividualICLicence = individualICLicence;
    }

    public String getForeignCompanyRegisterCode() {
        return ForeignCompanyRegisterCode;
    }

    public void setForeignCompanyRegisterCode(String foreignCompanyRegisterCode) {
        ForeignCompanyRegisterCode = foreignCompanyRegisterCode;
    }

    public String getInsuranceNumber() {
        return InsuranceNumber;
    }

    public void setInsuranceNumber(String insuranceNumber) {
        InsuranceNumber = insuranceNumber;
    }

    public int getIdentityType() {
        return IdentityType;
    }

    public void setIdentityType(int identityType) {
        IdentityType = identityType;
    }

    public String getIdentityCode() {
        return IdentityCode;
    }

    public void setIdentityCode(String identityCode) {
        IdentityCode = identityCode;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public String getReturn() {
        return Return;
    }

    /**
     * The parameter is called aReturn because return is a reserved word. The field can still be
     * named Return because Java identifiers are case-sensitive.
     */
    public void setReturn(String aReturn) {
        Return = aReturn;
    }

    public String getAccountUID() {
        return AccountUID;
    }

    public void setAccountUID(String accountUID) {
        AccountUID = accountUID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
