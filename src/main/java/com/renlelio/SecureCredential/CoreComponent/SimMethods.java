/*
 * CryptoComponent implementation backed by an SEApplet and kept as a lazily created singleton.
 * getInstance must run first: it casts the application context, opens the connection on a worker
 * thread while the caller waits, then stores the SEApplet and SoftMethods instances in static
 * fields that the other methods use. PIN checks and changes, unlocking, container deletion,
 * business-key import, signing and decryption go to the SEApplet first. They switch to the
 * matching SoftMethods call only when the channel throws ChannelException; most other operations
 * delegate straight to SoftMethods.
 */
package com.renlelio.SecureCredential.CoreComponent;

import android.content.Context;

import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.base.se.HexUtil;
import com.renlelio.base.se.SEApplet;
import com.renlelio.base.se.channel.ChannelException;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class SimMethods implements CryptoComponent {
    /**
     * Cached singleton that stays null until getInstance finishes all three steps, so a refused or
     * failed connection is retried on the next call.
     */
    static SimMethods instance = null;
    /**
     * Soft component used by every fallback and pure delegation; it is set in step 3 before
     * instance, so it is non-null whenever instance is.
     */
    static SoftMethods softMethods = null;
    static String tag = "SIMMethods";
    /**
     * Applet handle bound to appId in step 3; the SEApplet-first methods reach it only through
     * getSeApplet.
     */
    private static SEApplet seApplet;
    private static String appId = "12345678900000";
    /**
     * Application context cast in step 1; connectTask reads this field, so it must be set before
     * the task is submitted in step 2.
     */
    static com.renlelio.base.se.a.b application;
    public static String defaultPin = "123456";

    /**
     * Raw Callable whose result the FutureTask in getInstance reads as Boolean; it takes no input
     * and works only on the shared application field.
     */
    private static Callable<Boolean> connectTask = new Callable() {
        @Override
        public Object call() throws Exception {
            return application.connect();
        }
    };

    private SimMethods() {
    }

    /**
     * Returns the cached instance without looking at contextParam again. Otherwise it runs the
     * numbered steps in order: a cast or connection exception becomes SecurityException, while a
     * connect result of false returns null and caches nothing.
     */
    public static SimMethods getInstance(Context contextParam) {
        if (instance != null) {
            GetLog.ShowLog(tag,"has sim instance","I");
            return instance;
        }

        //1、创建SE画面应用
        try {
            // Throws ClassNotFoundException when that class is absent, which the catch turns into
            // SecurityException before the cast is tried.
            Class.forName("com.renlelio.base.se.a.b");
            // Throws ClassCastException when the application context is of another type, which is
            // also reported as SecurityException.
            application = (com.renlelio.base.se.a.b) contextParam.getApplicationContext();
        } catch (Exception e) {
            GetLog.ShowLog(tag, e.getMessage(), "E");
            throw new SecurityException("Application创建失败");
        }
        //2、打开服务并建立连接
        try {
            FutureTask<Boolean> futureTask = new FutureTask<Boolean>(connectTask);
            new Thread(futureTask).start();
            // connect runs on a new thread, but get blocks this caller until it completes, so
            // getInstance stays synchronous. Interruption, an exception inside connect, or a null
            // result failing to unbox here all end in the catch below.
            boolean retConnect = futureTask.get();
            GetLog.ShowLog(tag, "retConnect:" + retConnect, "D");
            if (!retConnect) {
                GetLog.ShowLog(tag, "connect service fail", "D");
                return null;
            }
        } catch (Exception e) {
            throw new SecurityException("打开机卡通道失败");
        }

        //3、初始化组件变量
        seApplet = new SEApplet(contextParam,appId);
        // Both fields are filled before instance is published, so any caller holding instance sees
        // them set.
        softMethods = SoftMethods.getInstance();

        instance = new SimMethods();
        GetLog.ShowLog(tag,"generate sim instance","I");
        return instance;
    }

    /**
     * Package-private accessor; it returns null until some getInstance call has reached step 3.
     */
    SEApplet getSeApplet() {
        return seApplet;
    }

    @Override
    public String getLibVersion() {
        // Version, init and close come from the soft component alone, with no SEApplet
        // involvement.
        return softMethods.getLibVersion();
    }

    @Override
    public int InitSoComponent(String FILE_FILTER, String moduleName, String libFlag, String rootPath) {
        return softMethods.InitSoComponent(FILE_FILTER, moduleName, libFlag, rootPath);
    }

    @Override
    public int CloseSoComponent(String moduleName) {
        return softMethods.CloseSoComponent(moduleName);
    }

    // 内部接口
    public byte[] getStubData(int keyType, String containerName, String pin) {
        return null;
    }

    //3. 导入业务密钥证书对
    public int importEncBusinessKeyPair(String pin, int keyCount, byte[] encSessionKey, byte[] encSignKey, byte[] encCert, String keyPass, String keyType, int keyFormat) {
        // 暂不支持SM2算法
        if (keyCount == 103) {
            GetLog.ShowLog(tag, "ImportEncBusinessKeyPair err,not soprt sm2 algorithm", "E");
            return -1;
        }
        // The SEApplet path verifies the PIN, decrypts with keyPass and encCert as hex, then
        // imports with keyPass and encSignKey as hex. The first non-zero code is returned as is,
        // with no fallback, and encSessionKey reaches only the soft path.
        int ret;
        try {
            // 验证PIN码，失败则返回
            ret = getSeApplet().verifyPin(pin);
            if (ret != 0) {
                GetLog.ShowLog(tag, "verify pin failed", "E");
                return ret;
            }

            // 解密SessionKey
            ret = getSeApplet().decryptSessionKey(keyPass, HexUtil.bytesToHex(encCert, 0));
            if (ret != 0) {
                GetLog.ShowLog(tag, "decrypt sessionKey failed", "E");
                return ret;
            }
            ret = getSeApplet().importEncryptCert(keyPass, HexUtil.bytesToHex(encSignKey, 0));
            return ret;
        } catch (ChannelException e) {
            GetLog.ShowLog(tag, "improtEncryptCert error:" + e.getMessage(), "E");
        }
        // Reached only after a ChannelException; the soft import receives the fixed format 202 in
        // place of keyFormat.
        return softMethods.ImportEncBusinessKeyPair(pin, keyCount, encSessionKey, encSignKey, encCert, keyPass, keyType, 202);
    }

    //4. 使用业务密钥签名
    public byte[] signByBusinessKey(int keyCount, byte[] plainData, int flag, String pin, String keyName, String devPin) {
        // A wrong PIN or a non-zero status yields null with no soft retry. Only a ChannelException
        // from verifyPin or sign reaches the SignByBusinessKey fallback, which alone receives
        // keyCount, flag and devPin.
        try {
            // 验证PIN码，失败则返回
            int pinRet = getSeApplet().verifyPin(pin);
            if (pinRet != 0) {
                GetLog.ShowLog(tag, "verify pin failed:" + pinRet, "E");
                return null;
            }
            // 获取签名
            String retData = getSeApplet().sign(keyName, HexUtil.bytesToHex(plainData, 0));

            // The status code is read from the same hex reply that carries the signature.
            int ret = HexUtil.getStatusCode(retData);
            if (ret != 0) {
                GetLog.ShowLog(tag, "getSignature error:" + ret, "D");
                return null;
            }
            // 返回签名结果
            byte[] result = HexUtil.hexToBytes(retData.substring(0, retData.length() - 4));
            return result;
        } catch (ChannelException e) {
            GetLog.ShowLog(tag, "SignByBusinessKey error:" + e.getMessage(), "E");
        }
        return softMethods.SignByBusinessKey(keyCount, plainData, flag, pin, keyName, devPin);
    }

    //5. 使用服务器证书验签
    public int verifyServerCertData(byte[] v, byte[] vv, String vvv) {
        // Uses the three-argument soft verification, while the overridden two-argument
        // VerifyByServerCert below calls the other overload.
        return softMethods.VerifyByServerCert(v, vv, vvv);
    }

    @Override
    public int VerifySigData(int keyKount, byte[] publicKey, byte[] plainData, byte[] signData) {
        return softMethods.VerifySigData(keyKount, publicKey, plainData, signData);
    }

    @Override
    public byte[] SymEncrypt(int keyCount, String pin, byte[] sessionKey) {
        return softMethods.SymEncrypt(keyCount, pin, sessionKey);
    }

    @Override
    public byte[] SymDecrypt(int keyCount, String pin, byte[] sessionKey) {
        return softMethods.SymDecrypt(keyCount, pin, sessionKey);
    }

    @Override
    public byte[] ExtPubKeyEncrypt(int keyCount, byte[] pin, byte[] sessionKey) {
        return softMethods.ExtPubKeyEncrypt(keyCount, pin, sessionKey);
    }

    //用业务密钥解密
    public byte[] decryptByBusinessKey(int keyNum, String pin, byte[] encData, String keyNumTag, String sm2EncData) {
        // 暂不支持SM2算法
        if (keyNum == 103) {
            GetLog.ShowLog(tag, "DecryptByBusinessKey err,not soprt sm2 algorithm", "E");
            return null;
        }
        // Follows the same PIN-then-status pattern as signing, with keyNumTag naming the key;
        // sm2EncData reaches only the soft fallback.
        try {
            // 验证PIN码，失败则返回
            int pinRet = getSeApplet().verifyPin(pin);
            if (pinRet != 0) {
                GetLog.ShowLog(tag, "verify pin failed:" + pinRet, "E");
                return null;
            }

            // 解密数据
            String dd = getSeApplet().decrypt(keyNumTag, HexUtil.bytesToHex(encData, 0));
            int ret = HexUtil.getStatusCode(dd);
            if (ret != 0) {
                GetLog.ShowLog(tag, "DecryptByBusinessKey err,code:" + ret, "E");
                return null;
            }
            // Strips the 2-byte trailer as in signByBusinessKey, so a 12-character hex reply gives
            // 4 bytes.
            byte[] result = HexUtil.hexToBytes(dd.substring(0, dd.length() - 4));
            return result;
        } catch (ChannelException e) {
            GetLog.ShowLog(tag, "DecryptByBusinessKey error:" + e.getMessage(), "E");
        }

        return softMethods.DecryptByBusinessKey(keyNum, pin, encData, keyNumTag, sm2EncData);
    }

    @Override
    public byte[] GetHash(int cer, byte[] hash) {
        return softMethods.GetHash(cer, hash);
    }

    @Override
    public byte[] GetCertItem(byte[] cer, int hash) {
        return softMethods.GetCertItem(cer, hash);
    }

    @Override
    public byte[] EncryptByServerCert(byte[] cer) {
        return softMethods.EncryptByServerCert(cer);
    }

    @Override
    public byte[] SignatureByDevKey(byte[] cer, int hash, String cers) {
        return softMethods.SignatureByDevKey(cer, hash, cers);
    }

    @Override
    public byte[] DecryptByDevKey(byte[] data, int keyNum, String sm2Data) {
        return softMethods.DecryptByDevKey(data, keyNum, sm2Data);
    }

    //-- 6.UnLockPin
    @Override
    public int UnLockPin(String vvv) {
        try {
            return getSeApplet().unlockPin("12345678", "123456");
        } catch (ChannelException e) {
            GetLog.ShowLog(tag, "UnLockPin error:" + e.getMessage(), "E");
        }
        // Runs only when the SEApplet unlock throws ChannelException; here the soft component
        // handles the unlock with vvv.
        return softMethods.UnLockPin(vvv);
    }

    //7. 删除SE内各业务密钥容器

    /**
     * 删除SE内的业务密钥容器
     *
     * @param containerName 容器名称
     * @return 操作结果
     */
    public int deleteBusinessInfo(String containerName) {
        try {
            // The SEApplet result is returned whatever its value; the soft DeleteBussinessInfo
            // runs only on ChannelException.
            return getSeApplet().deleteContainer(containerName);
        } catch (ChannelException e) {
            GetLog.ShowLog(tag, "DeleteBussinessInfo error:" + e.getMessage(), "E");
        }
        return softMethods.DeleteBussinessInfo(containerName);
    }


    @Override
    public String GetAppFingerprint(int len, String vv, int append) {
        return softMethods.GetAppFingerprint(len, vv, append);
    }

    @Override
    public int CheckPin(String vvv, String fpLen) {
        try {
            // fpLen reaches only the soft CheckPin, which runs after a ChannelException.
            return getSeApplet().verifyPin(vvv);
        } catch (ChannelException e) {
            GetLog.ShowLog(tag, "CheckPin error:" + e.getMessage(), "E");
        }
        return softMethods.CheckPin(vvv, fpLen);
    }

    @Override
    public byte[] GetSymKeyFromEnvelope(String envelope, int keyNum, byte[] sm2keyData, String sm1EnvelopeData) {
        return softMethods.GetSymKeyFromEnvelope(envelope, keyNum, sm2keyData, sm1EnvelopeData);
    }

    @Override
    public int DestroyAllKeys() {
        return softMethods.DestroyAllKeys();
    }

    @Override
    public int CheckApp(int checkType, int checkFlag, String appName, String appInfo) {
        return softMethods.CheckApp(checkType, checkFlag, appName, appInfo);
    }

    //2. 修改密钥密码
    @Override
    public int ModifyUserPin(String uuid, String oldPin, String newPin) {
        try {
            // uuid is needed only by the soft fallback, since the SEApplet changes the PIN from
            // the old and new values alone.
            return getSeApplet().modifyPin(oldPin, newPin);
        } catch (ChannelException e) {
            GetLog.ShowLog(tag, "mod user pin error:" + e.getMessage(), "D");
        }
        return softMethods.ModifyUserPin(uuid, oldPin, newPin);
    }

    //9. 生成业务密钥对
    @Override
    public byte[] GenKeyPair(int keyNums, String keyType, String uuid) {
        // Key pair generation, public key export and the numbered import, sign and decrypt calls
        // below are produced by the soft component alone.
        return softMethods.GenKeyPair(keyNums, keyType, uuid);
    }

    @Override
    public byte[] ExportPublicKey(String vv, boolean vvv) {
        return softMethods.ExportPublicKey(vv, vvv);
    }

    //10. 导入业务密钥证书对
    @Override
    public int ImportEncKeyPair(String pin, int keyCount, byte[] encSessionKey, byte[] encSignKey, String keyPass, int keyType) {
        return softMethods.ImportEncKeyPair(pin, keyCount, encSessionKey, encSignKey, keyPass, keyType);
    }

    //11. 使用业务密钥签名
    @Override
    public byte[] SignData(int keyNum, byte[] keyCount, String uuid, String pin) {
        return softMethods.SignData(keyNum, keyCount, uuid, pin);
    }

    //12. 用业务密钥解密
    @Override
    public byte[] DecryptData(int keyCount, String pin, byte[] tranuuid, String signData) {
        return softMethods.DecryptData(keyCount, pin, tranuuid, signData);
    }

    @Override
    public int VerifyByServerCert(byte[] cer, byte[] cers) {
        return softMethods.VerifyByServerCert(cer, cers);
    }

    //13.销毁密钥容器
    @Override
    public int DeleteContainer(String uuid) {
        // Container removal here is soft only, unlike deleteBusinessInfo, which tries the SEApplet
        // first.
        return softMethods.DeleteContainer(uuid);
    }

    //-- 15.GetPinInfo
    @Override
    public int[] GetPINInfo(String uuid) {
        return softMethods.GetPINInfo(uuid);
    }

    //14.产生随机数
    @Override
    public byte[] GetRandom(int n) {
        return softMethods.GetRandom(n);
    }

    @Override
    public byte[] SignDataWithThresholdPart(int index, byte[] containerId, String uuid, String pin) {
        // The threshold part and full steps for signing, decryption and key generation are
        // soft-only pass-throughs with arguments in the same order.
        return softMethods.SignDataWithThresholdPart(index,containerId,uuid,pin);
    }

    @Override
    public byte[] SignDataWithThresholdFull(int index, String uuid, String pin, byte[] partialKey, byte[] keyShare2, byte[] data) {
        return softMethods.SignDataWithThresholdFull(index,uuid,pin,partialKey,keyShare2,data);
    }

    @Override
    public byte[] DecryptThresholdPart(int index, byte[] encData, String uuid, String pin) {
        return softMethods.DecryptThresholdPart(index,encData,uuid,pin);
    }

    @Override
    public byte[] DecryptThresholdFull(int index, byte[] session, String uuid, String pin, byte[] partialKey) {
        return softMethods.DecryptThresholdFull(index,session,uuid,pin,partialKey);
    }

    @Override
    public byte[] GenThresholdKeyPair(int keyCount, String keyType, String uuid, byte[] signData){
        return softMethods.GenThresholdKeyPair(keyCount,keyType,uuid,signData);
    }
}
