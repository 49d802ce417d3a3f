/*
 * Response bean for a face comparison: result and return come from GeneralResponse, and six String
 * fields hold the person and signature values, all filled through setters.
 */
package com.alderel.umplus.model;

/**
 * JsonUtil finds setters with getMethods and ignores the key's case, so keys "IDPhoto" and
 * "iDPhoto" both reach setIDPhoto, and "Result" reaches the inherited setResult.
 */
public class FaceRecognitionResponse extends GeneralResponse {

    private String bizSN;
    private String personName;
    private String personID;
    private String iDPhoto;
    private String signatureAlgorithm;
    private String signatureValue;

    public String getBizSN() {
        return bizSN;
    }

    public void setBizSN(String bizSN) {
        this.bizSN = bizSN;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonID() {
        return personID;
    }

    public void setPersonID(String personID) {
        this.personID = personID;
    }

    public String getIDPhoto() {
        return iDPhoto;
    }

    public void setIDPhoto(String iDPhoto) {
        this.iDPhoto = iDPhoto;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public String getSignatureValue() {
        return signatureValue;
    }

    public void setSignatureValue(String signatureValue) {
        this.signatureValue = signatureValue;
    }

}
