package com.renlelio.SecureCredential.storage;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.ComponentSelector;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.util.MD5;
import com.renlelio.SecureCredential.util.SystemInfoUtil;

/**
 * The SDK's settings (set by SDKImpl.initSDK) and the user's credential: device id, credential
 * names, PIN checks.
 */
public class CredentialService {

    public static String appKey;
    public static String appId;
    public static String appSecret;
    public static String serverAddress;
    /** Timeout of server requests, in seconds. */
    public static int timeout = 30;
    /** The crypto core in use: the software one, or the SIM one once initSDK has bound the SIM. */
    public static CryptoComponent component = ComponentSelector.getInstance();

    private final Context context;

    public CredentialService(Context context) {
        this.context = context;
    }

    /**
     * The device id the SDK gives out: Base64 of the MD5 of IMEI, IMSI and MAC; null if none of
     * them can be read.
     */
    public String getDeviceId(Context context) {
        String id = new SystemInfoUtil(context).SerialNumberMD5(true);
        return id.isEmpty() ? null : id;
    }

    /**
     * The name under which the user's credential on this device is kept.
     */
    public static String buildCredential(String userId, String deviceId, String method) {
        return MD5.MDString(userId + "|" + deviceId + "|" + method);
    }

    /**
     * Checks pin against the PIN of container cardId (on the SIM in SIM mode).
     */
    public ResultVo verifyPin(String pin, String cardId) {
        return new ResultVo(component.CheckPin(pin, cardId));
    }
}
