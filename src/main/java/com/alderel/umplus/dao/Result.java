/*
 * Keeps the most recent results handed back by other code, one static slot per kind: a text value,
 * an account, a certificate, a seal, an organisation, certificate application info, and lists of
 * certificates, seals and organisations. Each setter builds fresh model objects, fills them field
 * by field from the caller's object through its getters, and stamps them with the account name
 * passed in. A null argument empties that slot instead. Each getter returns whatever its slot
 * holds, which is null until the matching setter has stored something. The slots are independent,
 * so setters may be called in any order, and each call replaces the earlier value.
 */
package com.alderel.umplus.dao;

import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.CertAppInfo;
import com.alderel.umplus.model.OrgInfo;
import com.alderel.umplus.model.SealInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so every caller in the process reads and writes the same slots without
 * creating an instance.
 */
public class Result {
    /**
     * Plain text slot, written only by setPayResult and read only by getPayResult; it is never
     * cleared except by passing null.
     */
    private static String sWapResult = null;
    //wap
    private static Account sWapResultAccount = null;
    /**
     * Each object slot below holds a new instance built by its setter, not the object the caller
     * passed, so later changes to the caller's object do not show up here.
     */
    private static Cert sWapResultCert = null;
    private static SealInfo sWapResultSealInfo = null;
    private static OrgInfo sWapResultOrgInfo = null;
    private static CertAppInfo sWapResultCertAppInfo = null;
    /**
     * List slots hold a new ArrayList, so null (never set or cleared) and an empty list (set from
     * an empty input) are different states.
     */
    private static List<Cert> sWapResultCertList = null;
    private static List<SealInfo> sWapResultSealList = null;
    private static List<OrgInfo> sWapResultOrgInfoList = null;

    /**
     * Stores the text as given, null included, overwriting any earlier value.
     */
    public static void setPayResult(String strText){
        sWapResult = strText;
    }

    /**
     * Returns the last stored text, or null if none has been stored.
     */
    public static String getPayResult(){
        return sWapResult;
    }

    /**
     * Builds a new Account from actAccount, copying its fields through getters, and stores it;
     * actName replaces the source's own name, and active is derived from status rather than
     * copied.
     */
    public static void setPayResultAccount(Account actAccount, String actName)
    {
        if(actAccount != null){
            // Status is read once and used both to derive the active flag and to set status on the
            // copy, so the two always agree.
            int actStatus = actAccount.getStatus();
            sWapResultAccount = new Account();
            sWapResultAccount.setAccountuid(actAccount.getAccountuid());
            // Only status 0 maps to active 0; every other value, negative ones included, maps to
            // 1, e.g. status 2 gives active 1 and status -1 gives active 1.
            if(actStatus == 0){
                // 未激活
                sWapResultAccount.setActive(0);
            }else {
                // 激活
                sWapResultAccount.setActive(1);
            }
            sWapResultAccount.setAppIDInfo(actAccount.getAppIDInfo());
            sWapResultAccount.setCertType(actAccount.getCertType());
            sWapResultAccount.setCopyIDPhoto(actAccount.getCopyIDPhoto());
            sWapResultAccount.setCountryName(actAccount.getCountryName());
            sWapResultAccount.setEmail(actAccount.getEmail());
            sWapResultAccount.setIdentityCode(actAccount.getIdentityCode());
            sWapResultAccount.setIdentityName(actAccount.getIdentityName());
            sWapResultAccount.setIdentityType(actAccount.getIdentityType());
            sWapResultAccount.setIsValid(actAccount.getIsValid());
            sWapResultAccount.setLocalityName(actAccount.getLocalityName());
            sWapResultAccount.setLoginType(actAccount.getLoginType());
            sWapResultAccount.setMobile(actAccount.getMobile());
            // The name comes from the actName argument, not from actAccount, so the stored account
            // carries whatever name the caller supplies, null included.
            sWapResultAccount.setName(actName);
            sWapResultAccount.setNotifyMode(actAccount.getNotifyMode());
            sWapResultAccount.setOrgName(actAccount.getOrgName());
            sWapResultAccount.setOrgUnitName(actAccount.getOrgUnitName());
            sWapResultAccount.setPassword(actAccount.getPassword());
            sWapResultAccount.setPostalAddress(actAccount.getPostalAddress());
            sWapResultAccount.setPostalCode(actAccount.getPostalCode());
            sWapResultAccount.setProvinceName(actAccount.getProvinceName());
            sWapResultAccount.setRegisterTime(actAccount.getRegisterTime());
            sWapResultAccount.setSaveType(actAccount.getSaveType());
            sWapResultAccount.setSource(actAccount.getSource());
            // The original status number is kept alongside the derived active flag, so code that
            // needs the exact value can still read it.
            sWapResultAccount.setStatus(actStatus);
            sWapResultAccount.setType(actAccount.getType());
            sWapResultAccount.setWeChatNo(actAccount.getWeChatNo());
        }else {
            // A null account clears the slot, so the getter returns null afterwards.
            sWapResultAccount = null;
        }
    }

    /**
     * Returns the stored copy itself, so a caller that modifies it changes what later callers will
     * read.
     */
    public static Account getPayResultAccount(){ return sWapResultAccount;}

    /**
     * Builds and stores a new Cert from actCert, with actName as the account name; a null actCert
     * clears the slot.
     */
    public static void setPayResultCert(Cert actCert, String actName){
        if(actCert != null) {
            sWapResultCert = new Cert();
            sWapResultCert.setAccountname(actName);
            sWapResultCert.setAlgtype(actCert.getAlgtype());
            sWapResultCert.setCertchain(actCert.getCertchain());
            sWapResultCert.setCerthash(actCert.getCerthash());
            sWapResultCert.setCertificate(actCert.getCertificate());
            sWapResultCert.setCertname(actCert.getCertname());
            sWapResultCert.setCertsn(actCert.getCertsn());
            sWapResultCert.setCerttype(actCert.getCerttype());
            sWapResultCert.setContainerid(actCert.getContainerid());
            sWapResultCert.setDevicesn(actCert.getDevicesn());
            sWapResultCert.setEnccertificate(actCert.getEnccertificate());
            sWapResultCert.setEnckeystore(actCert.getEnckeystore());
            sWapResultCert.setEnvsn(actCert.getEnvsn());
            sWapResultCert.setFingertype(actCert.getFingertype());
            sWapResultCert.setKeystore(actCert.getKeystore());
            sWapResultCert.setNotbeforetime(actCert.getNotbeforetime());
            sWapResultCert.setPrivatekey(actCert.getPrivatekey());
            sWapResultCert.setSavetype(actCert.getSavetype());
            sWapResultCert.setSealsn(actCert.getSealsn());
            sWapResultCert.setSealstate(actCert.getSealstate());
            sWapResultCert.setSignalg(actCert.getSignalg());
            sWapResultCert.setStatus(actCert.getStatus());
            sWapResultCert.setUploadstatus(actCert.getUploadstatus());
            sWapResultCert.setValidtime(actCert.getValidtime());
            // The source id is written both as id and as sdkid, so on the stored copy the two
            // always hold the same value.
            sWapResultCert.setId(actCert.getId());
            sWapResultCert.setSdkid(actCert.getId());
            sWapResultCert.setCertlevel(actCert.getCertlevel());
        }else {
            // Clearing on null means a stale certificate from an earlier call is never returned
            // after a null set.
            sWapResultCert = null;
        }
    }

    public static Cert getPayResultCert(){return sWapResultCert;}

    /**
     * Builds and stores a new SealInfo from actSealInfo, with actName as the account name; a null
     * argument clears the slot.
     */
    public static void setPayResultSealInfo(SealInfo actSealInfo, String actName){
        if(actSealInfo != null) {
            sWapResultSealInfo = new SealInfo();
            sWapResultSealInfo.setAccountname(actName);
            sWapResultSealInfo.setCert(actSealInfo.getCert());
            sWapResultSealInfo.setCertsn(actSealInfo.getCertsn());
            sWapResultSealInfo.setExtensions(actSealInfo.getExtensions());
            sWapResultSealInfo.setIssuercert(actSealInfo.getIssuercert());
            sWapResultSealInfo.setNotafter(actSealInfo.getNotafter());
            sWapResultSealInfo.setNotbefore(actSealInfo.getNotbefore());
            sWapResultSealInfo.setPicdata(actSealInfo.getPicdata());
            sWapResultSealInfo.setPicheight(actSealInfo.getPicheight());
            sWapResultSealInfo.setPictype(actSealInfo.getPictype());
            sWapResultSealInfo.setPicwidth(actSealInfo.getPicwidth());
            sWapResultSealInfo.setSealname(actSealInfo.getSealname());
            sWapResultSealInfo.setSealsn(actSealInfo.getSealsn());
            sWapResultSealInfo.setSignal(actSealInfo.getSignal());
            sWapResultSealInfo.setVid(actSealInfo.getVid());
            // As with certificates, the source id goes into both id and sdkid, so the two match on
            // the copy.
            sWapResultSealInfo.setId(actSealInfo.getId());
            sWapResultSealInfo.setSdkid(actSealInfo.getId());
            sWapResultSealInfo.setState(actSealInfo.getState());
            sWapResultSealInfo.setDownloadstatus(actSealInfo.getDownloadstatus());
        }else {
            sWapResultSealInfo = null;
        }
    }

    /**
     * Returns the stored copy itself, or null if nothing is set.
     */
    public static SealInfo getPayResultSealInfo(){ return sWapResultSealInfo; }

    /**
     * Builds and stores a new OrgInfo from actOrgInfo, with actName as the account name; a null
     * argument clears the slot.
     */
    public static void setPayResultOrgInfo(OrgInfo actOrgInfo, String actName){
        if(actOrgInfo != null) {
            sWapResultOrgInfo = new OrgInfo();
            sWapResultOrgInfo.setAccountName(actName);
            sWapResultOrgInfo.setCertification(actOrgInfo.getCertification());
            sWapResultOrgInfo.setCommonName(actOrgInfo.getCommonName());
            sWapResultOrgInfo.setCountryName(actOrgInfo.getCountryName());
            sWapResultOrgInfo.setCreditNumber(actOrgInfo.getCreditNumber());
            sWapResultOrgInfo.setIcRegistrationNumber(actOrgInfo.getIcRegistrationNumber());
            sWapResultOrgInfo.setInstitutionsNumber(actOrgInfo.getInstitutionsNumber());
            sWapResultOrgInfo.setInsuranceNumber(actOrgInfo.getInsuranceNumber());
            sWapResultOrgInfo.setLocalityName(actOrgInfo.getLocalityName());
            sWapResultOrgInfo.setLrName(actOrgInfo.getLrName());
            sWapResultOrgInfo.setLrPaperNo(actOrgInfo.getLrPaperNo());
            sWapResultOrgInfo.setLrPaperType(actOrgInfo.getLrPaperType());
            sWapResultOrgInfo.setOrganizationCode(actOrgInfo.getOrganizationCode());
            sWapResultOrgInfo.setOrganizationUid(actOrgInfo.getOrganizationUid());
            sWapResultOrgInfo.setPaperNo(actOrgInfo.getPaperNo());
            sWapResultOrgInfo.setPaperType(actOrgInfo.getPaperType());
            sWapResultOrgInfo.setProvinceName(actOrgInfo.getProvinceName());
            sWapResultOrgInfo.setTaxationNumber(actOrgInfo.getTaxationNumber());
            // The source id is carried over as sdkid; this is the only place the copy receives the
            // source's id.
            sWapResultOrgInfo.setSdkid(actOrgInfo.getId());
            sWapResultOrgInfo.setPhoneno(actOrgInfo.getPhoneno());
            sWapResultOrgInfo.setOrgType(actOrgInfo.getOrgType());
        }else {
            sWapResultOrgInfo = null;
        }
    }

    public static OrgInfo getPayResultOrgInfo(){ return sWapResultOrgInfo; }

    /**
     * Builds and stores a new CertAppInfo holding only three values: actName as the account name,
     * plus the source's app info list and certificate serial number.
     */
    public static void setPayResultCertAppInfo(CertAppInfo actCertAppInfo, String actName, String certSN){
        if(actCertAppInfo != null){
            sWapResultCertAppInfo = new CertAppInfo();
            sWapResultCertAppInfo.setAccountName(actName);
            sWapResultCertAppInfo.setCertAppInfos(actCertAppInfo.getCertAppInfos());
            // The serial number is read from actCertAppInfo, not from the certSN argument.
            sWapResultCertAppInfo.setCertSN(actCertAppInfo.getCertSN());
        }else{
            sWapResultCertAppInfo = null;
        }
    }

    /**
     * Returns the stored copy, or null if the last call passed null or none was made.
     */
    public static CertAppInfo getPayResultCertAppInfo(){ return sWapResultCertAppInfo; }

    /**
     * Replaces the certificate list slot with a new list holding one new Cert per input element,
     * each stamped with actName, so input order and size are kept.
     */
    public static void setPayResultCertList(List<Cert> actCertList, String actName){
        if(actCertList != null){
            // A fresh list is created on every call, so entries from an earlier call never mix
            // with the new ones; an empty input leaves an empty list, not null.
            sWapResultCertList = new ArrayList<>();
            // Each element is read through its getters, so a null element in the input stops the
            // copy with a NullPointerException at the first getter call, after the slot has
            // already been replaced by the partly filled list.
            for (Cert actCert : actCertList) {
                Cert curCert = new Cert();
                curCert.setAccountname(actName);
                curCert.setId(actCert.getId());
                curCert.setAlgtype(actCert.getAlgtype());
                curCert.setCertchain(actCert.getCertchain());
                curCert.setCerthash(actCert.getCerthash());
                curCert.setCertificate(actCert.getCertificate());
                curCert.setCertname(actCert.getCertname());
                curCert.setCertsn(actCert.getCertsn());
                curCert.setCerttype(actCert.getCerttype());
                curCert.setContainerid(actCert.getContainerid());
                curCert.setDevicesn(actCert.getDevicesn());
                curCert.setEnccertificate(actCert.getEnccertificate());
                curCert.setEnckeystore(actCert.getEnckeystore());
                curCert.setEnvsn(actCert.getEnvsn());
                curCert.setFingertype(actCert.getFingertype());
                curCert.setKeystore(actCert.getKeystore());
                curCert.setNotbeforetime(actCert.getNotbeforetime());
                curCert.setPrivatekey(actCert.getPrivatekey());
                curCert.setSavetype(actCert.getSavetype());
                curCert.setSealsn(actCert.getSealsn());
                curCert.setSealstate(actCert.getSealstate());
                curCert.setSignalg(actCert.getSignalg());
                curCert.setStatus(actCert.getStatus());
                curCert.setUploadstatus(actCert.getUploadstatus());
                curCert.setValidtime(actCert.getValidtime());
                // As in the single-certificate setter, sdkid repeats the id set above, so each
                // copied entry has matching id and sdkid.
                curCert.setSdkid(actCert.getId());
                curCert.setCertlevel(actCert.getCertlevel());
                sWapResultCertList.add(curCert);
            }

        }else {
            sWapResultCertList = null;
        }
    }

    /**
     * Returns the stored list itself; adding to or removing from it changes the slot for every
     * caller.
     */
    public static List<Cert> getPayResultCertList(){return sWapResultCertList;}

    /**
     * Same pattern as the certificate list: a new list of new SealInfo entries in input order,
     * each stamped with actName and with id copied into both id and sdkid; null input clears the
     * slot.
     */
    public static void setPayResultSealInfoList(List<SealInfo> actSealInfoList, String actName){
        if(actSealInfoList != null){
            // Reset on each call, so the slot reflects only the latest input; for example, three
            // seals in gives three entries out.
            sWapResultSealList = new ArrayList<>();
            for (SealInfo actSealInfo : actSealInfoList) {
                SealInfo curSealInfo = new SealInfo();
                curSealInfo.setAccountname(actName);
                curSealInfo.setCert(actSealInfo.getCert());
                curSealInfo.setCertsn(actSealInfo.getCertsn());
                curSealInfo.setExtensions(actSealInfo.getExtensions());
                curSealInfo.setIssuercert(actSealInfo.getIssuercert());
                curSealInfo.setNotafter(actSealInfo.getNotafter());
                curSealInfo.setNotbefore(actSealInfo.getNotbefore());
                curSealInfo.setPicdata(actSealInfo.getPicdata());
                curSealInfo.setPicheight(actSealInfo.getPicheight());
                curSealInfo.setPictype(actSealInfo.getPictype());
                curSealInfo.setPicwidth(actSealInfo.getPicwidth());
                curSealInfo.setSealname(actSealInfo.getSealname());
                curSealInfo.setSealsn(actSealInfo.getSealsn());
                curSealInfo.setSignal(actSealInfo.getSignal());
                curSealInfo.setVid(actSealInfo.getVid());
                curSealInfo.setId(actSealInfo.getId());
                curSealInfo.setSdkid(actSealInfo.getId());
                curSealInfo.setState(actSealInfo.getState());
                curSealInfo.setDownloadstatus(actSealInfo.getDownloadstatus());
                sWapResultSealList.add(curSealInfo);
            }

        }else{
            sWapResultSealList = null;
        }
    }

    /**
     * Returns the stored list itself, or null after a null set or before any set.
     */
    public static List<SealInfo> getPayResultSealInfoList(){ return sWapResultSealList; }

    /**
     * Same pattern again for organisations: one new OrgInfo per input element, each stamped with
     * actName and with the source id carried only as sdkid; null input clears the slot.
     */
    public static void setPayResultOrgInfoList(List<OrgInfo> actOrgInfoList, String actName){
        if(actOrgInfoList != null){
            // A fresh list per call, so an empty input yields an empty list rather than null, and
            // a null element would stop the loop part way with the slot holding only the entries
            // copied so far.
            sWapResultOrgInfoList = new ArrayList<>();
            for (OrgInfo actOrgInfo : actOrgInfoList) {
                OrgInfo curOrgInfo = new OrgInfo();
                curOrgInfo.setAccountName(actName);
                curOrgInfo.setCertification(actOrgInfo.getCertification());
                curOrgInfo.setCommonName(actOrgInfo.getCommonName());
                curOrgInfo.setCountryName(actOrgInfo.getCountryName());
                curOrgInfo.setCreditNumber(actOrgInfo.getCreditNumber());
                curOrgInfo.setIcRegistrationNumber(actOrgInfo.getIcRegistrationNumber());
                curOrgInfo.setInstitutionsNumber(actOrgInfo.getInstitutionsNumber());
                curOrgInfo.setInsuranceNumber(actOrgInfo.getInsuranceNumber());
                curOrgInfo.setLocalityName(actOrgInfo.getLocalityName());
                curOrgInfo.setLrName(actOrgInfo.getLrName());
                curOrgInfo.setLrPaperNo(actOrgInfo.getLrPaperNo());
                curOrgInfo.setLrPaperType(actOrgInfo.getLrPaperType());
                curOrgInfo.setOrganizationCode(actOrgInfo.getOrganizationCode());
                curOrgInfo.setOrganizationUid(actOrgInfo.getOrganizationUid());
                curOrgInfo.setPaperNo(actOrgInfo.getPaperNo());
                curOrgInfo.setPaperType(actOrgInfo.getPaperType());
                curOrgInfo.setProvinceName(actOrgInfo.getProvinceName());
                curOrgInfo.setTaxationNumber(actOrgInfo.getTaxationNumber());
                curOrgInfo.setSdkid(actOrgInfo.getId());
                curOrgInfo.setPhoneno(actOrgInfo.getPhoneno());
                curOrgInfo.setOrgType(actOrgInfo.getOrgType());
                sWapResultOrgInfoList.add(curOrgInfo);
            }
        }else {
            sWapResultOrgInfoList = null;
        }
    }

    /**
     * Returns the stored list itself; callers sharing it see each other's changes until the next
     * set replaces it.
     */
    public static List<OrgInfo> getPayResultOrgInfoList(){ return sWapResultOrgInfoList; }
}
