/*
 * Wraps one credential SDK handle and the inherited crypto engine into a single app-wide object
 * for SM2 keys and certificates. It covers key-pair generation in containers, PKCS#10 requests,
 * certificate import and reading, signing, PIN handling, envelopes and chain verification.
 * getIntence must run first to obtain the SDK handle. initService then records the app and device
 * IDs that key generation, certificate import and reading, and container calls pass to the SDK.
 * Envelopes combine an SDK public-key encryption of a fresh random key with local SM4 encryption
 * through the inherited encrypt and decrypt.
 */
package com.alderel.JShcaCciStd;

import android.content.Context;

import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.sdk.SDKImpl;
import com.alderel.javasafeengine;
import com.alderel.sm2utils.JPkcs10CertReq;
import com.alderel.sm2utils.JSm2Utils;
import com.alderel.sm2utils.shcaP7structure;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.spongycastle.asn1.pkcs.CertificationRequestInfo;
import org.spongycastle.util.encoders.Base64;

public class JShcaCciStd extends javasafeengine {

    /**
     * Returned when the SDK handle is missing or the SDK gives back no result object.
     */
    private static final int K_SDK_ERROR = (-2);
    private static final int K_PARAM_ERROR = (-3);

    /**
     * Shared SDK handle, set by the first getIntence call; the private constructor resets it to
     * null, so it must be assigned after construction, as getIntence does.
     */
    private static SDKImpl sdkImpl = null;

    // 应用标识
    private static String gAppID = null;
    /**
     * Device ID taken from a successful initService; sent with gAppID to key generation,
     * certificate import and container listing.
     */
    private static String gDevID = null;

    private static JShcaCciStd sdk = null;

    /**
     * Creates the single instance on the first call, hands it the context and obtains the SDK
     * handle; later calls return that instance and ignore the context passed in.
     */
    public static JShcaCciStd getIntence(Context paramContext) {
        if (sdk == null) {
            sdk = new JShcaCciStd();
            JShcaCciStd.sdk.setContext(paramContext);
            sdkImpl = SDKImpl.getIntence(paramContext);
            return sdk;
        } else
            return sdk;
    }

    private JShcaCciStd() {
        sdkImpl = null;
        gAppID = null;
        gDevID = null;
    }

    /**
     * True only for a non-null string with at least one character.
     */
    private boolean checkStrIsNotNull(String value) {
        boolean ret = false;
        if (value == null) {
            ret = false;
        } else if (value.length() <= 0) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    private boolean checkBytesIsNotNull(byte[] bytes) {
        boolean ret = false;
        if (bytes == null) {
            ret = false;
        } else if (bytes.length <= 0) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Hashes the PIN's default-charset bytes with MD5 through the inherited digest and returns the
     * digest as Base64; a null or empty PIN gives null.
     */
    private String MD5UserPin(String pin) {
        String ret = null;
        if (checkStrIsNotNull(pin)) {
            byte[] r = digest(pin.getBytes(), "MD5", "");
            ret = new String(Base64.encode(r));
        }
        return ret;
    }

    /**
     * Returns the hashed PIN only when the SDK accepts it for the container with code 0; a missing
     * SDK, empty PIN, null SDK result or any other code gives null.
     */
    private String verifyUserPinAndOutMd5Pin(String containerID, String pin) {
        String md5Pin = null;
        if (sdkImpl == null)
            return null;
        else {
            String md5PinTmp = MD5UserPin(pin);
            if (md5PinTmp != null) {
                ResultVo ret = sdkImpl.checkPin(md5PinTmp, containerID);
                if (ret != null) {
                    if (ret.getResultCode() == 0)
                        md5Pin = md5PinTmp;
                }
            }
        }
        return md5Pin;
    }

    /**
     * Gives -2 when getIntence has not set up the SDK, otherwise the SDK's own last error code.
     */
    public int getLastErrCode() {
        int retcode = K_SDK_ERROR;
        if (sdkImpl == null)
            retcode = K_SDK_ERROR;
        else
            retcode = sdkImpl.getLastErrorCode();
        return retcode;
    }

    /**
     * Gives -1 if the SDK returns no result; on code 0 it records the app ID and the device ID the
     * SDK hands back, which later key, certificate and container calls depend on.
     */
    public int initService(String appID, boolean isBindSimCard,
                           String serviceURL, int timeOut, boolean testFlag) {
        int retcode = -1;
        ResultVo rVo = null;
        rVo = sdkImpl.initSDK(appID, isBindSimCard, serviceURL, timeOut);
        if (rVo != null) {
            retcode = rVo.getResultCode();
            if (retcode == 0) {
                gAppID = appID;
                gDevID = rVo.getCipherDeviceId();
            }
        }
        return retcode;
    }

    /**
     * Uses code 103, the same code every SM2 call in this class passes. Gives null if the SDK
     * returns nothing; otherwise retcode is always set, and containerID and pubkey are filled only
     * on code 0.
     */
    public shcaCciStdGenKeyPairRes genSM2KeyPair(String pin) {
        shcaCciStdGenKeyPairRes r = null;
        ResultVo rVo = sdkImpl.generateKeyPair(gAppID, 103, pin, gDevID, "");
        if (rVo != null) {
            r = new shcaCciStdGenKeyPairRes();
            r.retcode = rVo.getResultCode();
            if (rVo.getResultCode() == 0) {
                r.containerID = rVo.getContainerId();
                r.pubkey = rVo.getPublicKey();
            }
        }
        return r;
    }

    /**
     * Same flow as genSM2KeyPair, with code 101 instead of 103.
     */
    public shcaCciStdGenKeyPairRes genRSAKeyPair(String pin) {
        shcaCciStdGenKeyPairRes r = null;
        ResultVo rVo = sdkImpl.generateKeyPair(gAppID, 101, pin, gDevID, "");
        if (rVo != null) {
            r = new shcaCciStdGenKeyPairRes();
            r.retcode = rVo.getResultCode();
            if (rVo.getResultCode() == 0) {
                r.containerID = rVo.getContainerId();
                r.pubkey = rVo.getPublicKey();
            }
        }

        return r;
    }

    /**
     * Builds the request body from the DN and public key, has the SDK sign its DER encoding with
     * the container's key and PIN, then assembles the signed PKCS#10 text; getEncoded may throw
     * IOException.
     */
    public String getSM2PKCS10(String dn, byte[] bPubkey, String pin,
                               String containerID) throws IOException {
        JPkcs10CertReq p10req = new JPkcs10CertReq();
        CertificationRequestInfo reqInfo = p10req.makeSM2CertReqInfo(dn, bPubkey);
        byte[] signdata = sdkImpl.signature(103,
                reqInfo.getEncoded(), pin, containerID);

        return p10req.makeSM2Pkcs10String(reqInfo, signdata);
    }

    /**
     * Hands signature certificate, encryption certificate and encrypted private key to the SDK in
     * one import and returns its code.
     */
    public int saveSM2DoubleCert(String containerID, String pin,
                                 String signatureCert, String encryptCert, String encryptPrikeyCipher) {

        int retcode = sdkImpl.importCertInfo_SH(gAppID, 103, gDevID, containerID, pin, signatureCert, encryptCert, encryptPrikeyCipher, 206);
        return retcode;
    }

    /**
     * Same import as saveSM2DoubleCert, passing empty strings for the encryption certificate and
     * the key cipher.
     */
    public int saveSM2SignatureCert(String containerID, String pin, String signatureCert) {

        int retcode = sdkImpl.importCertInfo_SH(gAppID, 103, gDevID, containerID, pin, signatureCert, "", "", 206);
        return retcode;
    }

    /**
     * Selector 0 here and 1 in readSM2EncryptCert choose which certificate the SDK returns for the
     * container.
     */
    public String readSM2SignatureCert(String containerID) {
        return sdkImpl.getCert(gAppID, 0, containerID);
    }

    public String readSM2EncryptCert(String containerID) {
        return sdkImpl.getCert(gAppID, 1, containerID);
    }

    /**
     * Collects the keys of every map in the SDK's list into one list, e.g. [{a:x},{b:y,c:z}] gives
     * a, b, c, with order inside a map following its key set. Gives null on a null result, a
     * non-zero code or a null list; an empty SDK list gives an empty list.
     */
    public List<String> enumAllContianer() {
        List<String> lstRet = null;
        ResultVo rVo = sdkImpl.getContainerIdList(gAppID, gDevID);
        if (rVo != null) {
            if (rVo.getResultCode() == 0) {
                List<Map<String, String>> lstObj = rVo.getContainerIdList();
                if (lstObj != null) {
                    lstRet = new ArrayList<String>();
                    for (Map<String, String> m : lstObj) {
                        for (String k : m.keySet())
                            lstRet.add(k);
                    }
                }
            }
        }
        return lstRet;
    }

    /**
     * The SDK returns a raw SM2 signature, which is re-encoded as ASN.1 before it is returned;
     * null if the SDK gives none.
     */
    public byte[] doSM2Signature(byte[] oridata, String pin, String containerID) {
        byte[] ans1_sign = null;
        byte[] ret = sdkImpl.signature(103, oridata,
                pin, containerID);
        if (ret != null)
            ans1_sign = JSm2Utils.toAsn1EncodeWithSM2Sign(ret);
        return ans1_sign;
    }

    /**
     * Returns ciphertext in the SDK's raw form; generateKeyWithEPK_SM2 converts it to ASN.1
     * itself.
     */
    public byte[] doSM2AsyEncrypt(String cert, byte[] oriData) {
        return sdkImpl.asyEncrypt(103, cert, oriData);
    }

    /**
     * Expects the SDK's raw form, so an ASN.1 ciphertext must be converted first, as
     * doDecSM2Enveloper does.
     */
    public byte[] doSM2AsyDecrypt(String containerID, String pin,
                                  byte[] encryptData) {
        return sdkImpl.asyDecrypt(103, encryptData,
                pin, containerID);
    }

    public byte[] doSM2SymEncrypt(int algoID, byte[] symKey, byte[] inData) {
        return sdkImpl.symEncrypt(algoID, symKey, inData);
    }

    public byte[] doSM2SymDecrypt(int algoID, byte[] symKey, byte[] encData) {
        return sdkImpl.symDecrypt(algoID, symKey, encData);
    }

    /**
     * Passes the PIN to the SDK as given, without the MD5 step of verifyUserPinAndOutMd5Pin; gives
     * -2 if the SDK returns nothing.
     */
    public int verifyUserPin(String containerID, String pin) {
        ResultVo ret = sdkImpl.checkPin(pin, containerID);
        if (ret == null)
            return K_SDK_ERROR;
        return ret.getResultCode();
    }

    /**
     * Gives -2 if the SDK returns nothing, otherwise the SDK's result code.
     */
    public int changePin(String containerID, String oldPin, String newPin) {
        ResultVo ret = sdkImpl.modPin(oldPin, newPin, containerID, 0);
        if (ret == null)
            return K_SDK_ERROR;
        return ret.getResultCode();
    }

    public int unLockPin(String containerID) {
        return sdkImpl.UnLockPin(containerID);
    }

    public int detroySM2Container(String containerID) {
        return sdkImpl.delCertByCId(gAppID, containerID);
    }

    /**
     * Draws a 16-byte key from SHA1PRNG with the SUN provider and encrypts it for the
     * certificate's public key through the SDK, storing that cipher in ASN.1 form. The data is
     * SM4-encrypted with the same key. If the key encryption fails, retcode is -2 and neither the
     * key cipher nor the ciphertext is set.
     */
    private shcaP7structure generateKeyWithEPK_SM2(byte[] oridata,
                                                   int symAlgId, String certB64) {
        shcaP7structure p7 = new shcaP7structure();
        byte[] bRan = random(16, "SHA1PRNG", "SUN");
        // The envelope keeps the decoded certificate bytes, while the SDK call below receives the
        // Base64 string.
        p7.cert = Base64.decode(certB64);
        p7.aymAlgoID = 1;
        byte[] tmp_symkeyCipher = doSM2AsyEncrypt(certB64, bRan);
        if (tmp_symkeyCipher == null) {
            p7.retcode = K_SDK_ERROR;
            return p7;
        }
        p7.symkeyCipher = JSm2Utils
                .toAns1EncodeWithSM2Cipher(tmp_symkeyCipher);
        p7.symAlgoID = 11;
        p7.cipherText = encrypt(oridata, bRan, "SM4", "AlderelJCE");
        p7.retcode = 0;
        return p7;
    }

    /**
     * Returns the encoded envelope, or null when the key encryption step failed.
     */
    public byte[] doEncSM2Enveloper(byte[] oridata, String certB64) {
        shcaP7structure p7 = generateKeyWithEPK_SM2(oridata, 11,
                certB64);
        if (p7.retcode != 0)
            return null;
        return encodeEnveloper(p7);
    }

    /**
     * Reverses doEncSM2Enveloper: it decodes the envelope and turns the ASN.1 key cipher back into
     * the SDK's raw form. The SM4 key is then decrypted with the container's key and PIN, and the
     * content with that key. Gives null if the key is not recovered.
     */
    public byte[] doDecSM2Enveloper(String containerID, String pin, byte[] p7data) {
        byte[] bRet = null;

        shcaP7structure p7 = decodeEnveloper(p7data);
        byte[] tmp_symkeyCipher = JSm2Utils.toAsn1DecodeWithSM2Cipher(p7.symkeyCipher);
        byte[] symKey = doSM2AsyDecrypt(containerID, pin, tmp_symkeyCipher);
        if (symKey != null) {
            bRet = decrypt(p7.cipherText, symKey, "SM4", "AlderelJCE");
        }
        return bRet;
    }

    public int verifySM2SignatureBySdk(byte[] oridata, byte[] signdata, String cert) {
        return sdkImpl.verifySignature(103, cert, oridata, signdata);
    }

    /**
     * Checks the validity period, then tries each chain entry in order as issuer of the current
     * certificate, so the chain must run from the immediate issuer upward. Example: for
     * [intermediate, root], the intermediate must verify the leaf, the root must verify the
     * intermediate, and the root must verify itself. An empty chain skips both checks.
     */
    public int verifySM2CertBySdk(String cert, String certchain) {
        // Stays a chain error until one issuer check passes, which is how an empty chain fails.
        int retcode = JSm2Utils.SE_ECC_ERROR_VERIFY_CERT_CHAIN;
        X509Certificate oCert = JSm2Utils.getX509CertFromBuffer(cert);
        // An unparseable certificate string yields SE_ECC_ERROR_INVALID_CERT before any other
        // check.
        if (oCert == null)
            return JSm2Utils.SE_ECC_ERROR_INVALID_CERT;
        try {
            oCert.checkValidity();

            byte[] msg = oCert.getTBSCertificate();
            byte[] signData = oCert.getSignature();
            List<String> lst = JSm2Utils.getCertsFormCertChain(certchain);
            int i;
            // 逐级用上级证书验证下级证书的签名
            for (i = 0; i < lst.size(); i++) {
                String strIssueCert = lst.get(i);
                if (verifySM2SignatureBySdk(msg, signData, strIssueCert) == 0) {
                    retcode = 0;
                    // The verified issuer becomes the subject for the next round.
                    oCert = JSm2Utils.getX509CertFromBuffer(strIssueCert);
                    msg = oCert.getTBSCertificate();
                    signData = oCert.getSignature();
                    continue;
                } else {
                    retcode = JSm2Utils.SE_ECC_ERROR_VERIFY_CERT_CHAIN;
                    break;
                }
            }
            // 链中最后一张证书须能验证自身签名
            if (retcode == 0 && (i == lst.size())) {
                String strIssueCert = lst.get(lst.size() - 1);
                retcode = JSm2Utils.SE_ECC_ERROR_VERIFY_CERT_CHAIN;
                oCert = JSm2Utils.getX509CertFromBuffer(strIssueCert);
                msg = oCert.getTBSCertificate();
                signData = oCert.getSignature();
                if (verifySM2SignatureBySdk(msg, signData, strIssueCert) == 0)
                    retcode = 0;
                else
                    retcode = JSm2Utils.SE_ECC_ERROR_VERIFY_CERT_CHAIN;
            }
        } catch (CertificateExpiredException e) {
            retcode = -2113601453;
        } catch (CertificateNotYetValidException | CertificateEncodingException e) {
            retcode = -2113601527;
        } catch (CertificateException e) {
            // Any other certificate parsing or checking failure lands here.
            retcode = JSm2Utils.SE_ECC_ERROR_INVALID_SPC;
        }
        return retcode;
    }

}
