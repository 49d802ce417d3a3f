package com.renlelio.SecureCredential.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.ComponentSelector;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.CoreComponent.SimMethods;
import com.renlelio.SecureCredential.CoreComponent.SoftMethods;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.base.se.HexUtil;
import com.renlelio.SecureCredential.storage.CredentialService;
import com.renlelio.SecureCredential.storage.EncryptedDatabase;
import com.renlelio.SecureCredential.util.GetLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * The SDK's public calls. initSDK comes first: it opens the crypto core and, with bindSim, binds
 * the SIM (the app's Application must then be com.renlelio.base.se.a.b or a subclass), whose
 * PIN then guards every container. Keys live in containers of the core; the SDK records each
 * container with its application id, algorithm (101 RSA, 103 SM2) and certificates. Calls
 * return 0 / a result when done; failures are kept for getLastErrorCode: the core's codes
 * (CryptoComponent: 0x63Cn wrong PIN with n tries left, 0x6983 PIN blocked, 0x6A88 no such
 * container) or ERR_*.
 */
public class SDKImpl {

    public static final int ERR_NOT_INIT = -20;
    public static final int ERR_PARAM = -3;
    public static final int ERR_NO_DEVICE_ID = -38;
    public static final int ERR_SIM = -40;
    public static final int ERR_CERT = -41;

    private static final String TAG = "SDKImpl";
    private static final String SO_PASSWORD = "1111";
    private static final String RECORDS = "SecureCredential.containers";

    private static SDKImpl instance;

    private final Context context;
    private CryptoComponent component;
    private String deviceId;
    private int lastErrorCode;

    private SDKImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SDKImpl getIntence(Context context) {
        if (instance == null) {
            instance = new SDKImpl(context);
        }
        return instance;
    }

    public int getLastErrorCode() {
        return lastErrorCode;
    }

    /**
     * @param serviceURL the credential server (PDF tokens)
     * @param timeout    seconds, for server requests
     * @return the result, with the device id (getCipherDeviceId) when done
     */
    public ResultVo initSDK(String appID, boolean bindSim, String serviceURL, int timeout) {
        if (appID == null || appID.isEmpty()) {
            return result(ERR_PARAM);
        }
        CryptoComponent chosen = ComponentSelector.getInstance();
        if (bindSim) {
            try {
                chosen = SimMethods.getInstance(context);
            } catch (SecurityException e) {
                GetLog.ShowLog(TAG, "SIM: " + e.getMessage(), "E");
                chosen = null;
            }
            if (chosen == null) {
                return result(ERR_SIM);
            }
        }
        int ret = new EncryptedDatabase(context, false, SO_PASSWORD).initSoComponent(SO_PASSWORD);
        if (ret != 0) {
            return result(ret);
        }
        String id = new CredentialService(context).getDeviceId(context);
        if (id == null) {
            return result(ERR_NO_DEVICE_ID);
        }
        ComponentSelector.mode = bindSim ? 2 : 1;
        CredentialService.component = chosen;
        CredentialService.appId = appID;
        CredentialService.appKey = appID;
        CredentialService.serverAddress = serviceURL;
        CredentialService.timeout = timeout > 0 ? timeout : CredentialService.timeout;
        component = chosen;
        deviceId = id;
        ResultVo vo = result(0);
        vo.setCipherDeviceId(id);
        return vo;
    }

    /**
     * Makes a container with a new key pair under pin (which the SIM must accept in SIM mode).
     *
     * @param devId the device id initSDK gave
     * @param label not kept: containers are known by the id this call gives them
     * @return the result, with getContainerId and getPublicKey (DER SubjectPublicKeyInfo)
     */
    public ResultVo generateKeyPair(String appId, int alg, String pin, String devId, String label) {
        int ret = ready(devId);
        if (ret != 0) {
            return result(ret);
        }
        String cid = UUID.randomUUID().toString().replace("-", "");
        byte[] publicKey = component.GenKeyPair(alg, pin, cid);
        if (publicKey == null) {
            return result(alg == SoftMethods.ALG_RSA || alg == SoftMethods.ALG_SM2 ? SoftMethods.ERR_FAIL : ERR_PARAM);
        }
        ret = component.CheckPin(pin, cid);
        if (ret != 0) {
            component.DeleteContainer(cid);
            return result(ret);
        }
        records().edit().putString(key(appId, cid, "alg"), String.valueOf(alg)).commit();
        ResultVo vo = result(0);
        vo.setContainerId(cid);
        vo.setPublicKey(publicKey);
        return vo;
    }

    /**
     * @return the signature (SM2: r||s, 64 bytes; RSA: SHA1withRSA), or null
     */
    public byte[] signature(int alg, byte[] data, String pin, String containerId) {
        if (pinChecked(pin, containerId) != 0) {
            return null;
        }
        return done(component.SignData(alg, data, containerId, pin));
    }

    /**
     * Stores the certificates of a container after checking pin and that signCert is for the
     * container's key; an enveloped encryption key pair (encPrikeyCipher, Base64, format 206 of
     * CryptoComponent.ImportEncKeyPair) is imported with encCert.
     */
    public int importCertInfo_SH(String appId, int alg, String devId, String containerId, String pin,
            String signCert, String encCert, String encPrikeyCipher, int format) {
        int ret = ready(devId);
        if (ret == 0 && records().getString(key(appId, containerId, "alg"), null) == null) {
            ret = SoftMethods.SW_NO_CONTAINER;
        }
        if (ret == 0) {
            ret = pinChecked(pin, containerId);
        }
        if (ret != 0) {
            return lastErrorCode = ret;
        }
        byte[] certKey = signCert == null ? null : component.GetCertItem(Base64.decode(signCert.getBytes(), 0), 6);
        byte[] ownKey = component.ExportPublicKey(containerId, true);
        if (certKey == null || ownKey == null || !Arrays.equals(keyBits(certKey), keyBits(ownKey))) {
            return lastErrorCode = ERR_CERT;
        }
        boolean hasEnc = encCert != null && !encCert.isEmpty();
        if (hasEnc && encPrikeyCipher != null && !encPrikeyCipher.isEmpty()) {
            ret = component.ImportEncKeyPair(pin, alg, Base64.decode(encPrikeyCipher.getBytes(), 0),
                    Base64.decode(encCert.getBytes(), 0), containerId, format);
            if (ret != 0) {
                return lastErrorCode = ret;
            }
        }
        records().edit().putString(key(appId, containerId, "sign"), signCert)
                .putString(key(appId, containerId, "enc"), hasEnc ? encCert : null).commit();
        return lastErrorCode = 0;
    }

    /**
     * @param type 0 signing certificate, 1 encryption certificate
     * @return the certificate (Base64) or null
     */
    public String getCert(String appId, int type, String containerId) {
        String cert = component == null ? null : records().getString(key(appId, containerId, type == 0 ? "sign" : "enc"), null);
        lastErrorCode = component == null ? ERR_NOT_INIT : cert == null ? SoftMethods.SW_NO_CONTAINER : 0;
        return cert;
    }

    /**
     * @return the result, with one map per container of appId: container id to algorithm
     */
    public ResultVo getContainerIdList(String appId, String devId) {
        int ret = ready(devId);
        if (ret != 0) {
            return result(ret);
        }
        List<Map<String, String>> list = new ArrayList<>();
        String prefix = appId + "/";
        for (Map.Entry<String, ?> entry : records().getAll().entrySet()) {
            String k = entry.getKey();
            if (k.startsWith(prefix) && k.endsWith("/alg")) {
                list.add(Collections.singletonMap(k.substring(prefix.length(), k.length() - 4), String.valueOf(entry.getValue())));
            }
        }
        ResultVo vo = result(0);
        vo.setContainerIdList(list);
        return vo;
    }

    /**
     * Encrypts to a certificate (Base64); SM2 gives 04||x||y||C3||C2.
     */
    public byte[] asyEncrypt(int alg, String cert, byte[] data) {
        if (ready(deviceId) != 0 || cert == null) {
            return null;
        }
        return done(component.ExtPubKeyEncrypt(alg, cert.getBytes(), data));
    }

    public byte[] asyDecrypt(int alg, byte[] cipher, String pin, String containerId) {
        if (pinChecked(pin, containerId) != 0) {
            return null;
        }
        return done(component.DecryptData(alg, containerId, cipher, null));
    }

    /**
     * @param algo SoftMethods.SYM_SM4 (0x0B) or SYM_3DES (0x03), ECB with PKCS#7 padding
     */
    public byte[] symEncrypt(int algo, byte[] key, byte[] data) {
        return ready(deviceId) != 0 ? null : done(component.SymEncrypt(algo, HexUtil.bytesToHex(key, 0), data));
    }

    public byte[] symDecrypt(int algo, byte[] key, byte[] data) {
        return ready(deviceId) != 0 ? null : done(component.SymDecrypt(algo, HexUtil.bytesToHex(key, 0), data));
    }

    public ResultVo checkPin(String pin, String containerId) {
        return result(pinChecked(pin, containerId));
    }

    /**
     * @param type 0: the user PIN
     */
    public ResultVo modPin(String oldPin, String newPin, String containerId, int type) {
        int ret = ready(deviceId);
        return result(ret != 0 ? ret : component.ModifyUserPin(containerId, oldPin, newPin));
    }

    /**
     * Unblocks the PIN, which becomes the default PIN (SoftMethods.DEFAULT_PIN).
     */
    public int UnLockPin(String containerId) {
        int ret = ready(deviceId);
        return lastErrorCode = ret != 0 ? ret : component.UnLockPin(containerId);
    }

    public int delCertByCId(String appId, String containerId) {
        int ret = ready(deviceId);
        if (ret == 0) {
            ret = component.DeleteContainer(containerId);
        }
        if (ret == 0) {
            records().edit().remove(key(appId, containerId, "alg")).remove(key(appId, containerId, "sign"))
                    .remove(key(appId, containerId, "enc")).commit();
        }
        return lastErrorCode = ret;
    }

    /**
     * @param signature SM2: DER SEQUENCE { r, s }
     * @return 0 when the signature is good
     */
    public int verifySignature(int alg, String cert, byte[] data, byte[] signature) {
        int ret = ready(deviceId);
        if (ret == 0) {
            byte[] publicKey = cert == null ? null : component.GetCertItem(Base64.decode(cert.getBytes(), 0), 6);
            ret = publicKey == null ? ERR_CERT : component.VerifySigData(alg, publicKey, data, signature);
        }
        return lastErrorCode = ret;
    }

    /** The key itself in a SubjectPublicKeyInfo, whatever parameters it names. */
    private static byte[] keyBits(byte[] spki) {
        return SubjectPublicKeyInfo.getInstance(spki).getPublicKeyData().getBytes();
    }

    private int ready(String devId) {
        if (component == null) {
            return ERR_NOT_INIT;
        }
        return deviceId.equals(devId) ? 0 : ERR_PARAM;
    }

    private int pinChecked(String pin, String containerId) {
        int ret = ready(deviceId);
        return lastErrorCode = ret != 0 ? ret : new CredentialService(context).verifyPin(pin, containerId).getResultCode();
    }

    private byte[] done(byte[] out) {
        lastErrorCode = out == null ? SoftMethods.ERR_FAIL : 0;
        return out;
    }

    private ResultVo result(int code) {
        lastErrorCode = code;
        return new ResultVo(code);
    }

    private SharedPreferences records() {
        return context.getSharedPreferences(RECORDS, Context.MODE_PRIVATE);
    }

    private static String key(String appId, String containerId, String item) {
        return appId + "/" + containerId + "/" + item;
    }
}
