/*
 * Declares static native entry points into the slot library. Apart from newInstance and
 * importAsymKey, each takes as its first argument the long handle that newInstance returns, so a
 * handle must exist before any other call and deleteInstance releases it. Each method except
 * newInstance and deleteInstance returns an int status, and output comes back through arrays the
 * caller allocates, typically a byte buffer paired with a one-element int array named for its
 * length.
 */
package com.mividex.slotapi;

/**
 * JNI接口声明类
 */
public class EsSlotApiJni {
    /**
     * The pairing calls use capitalised parameter names but the same handle-first form as the
     * rest.
     */
    public native static int QueryPairInfo(long Instance, byte [] List, int [] ListLen);
    public native static int DeletePairedHost(long Instance, byte [] Host, int HostLen);
    public native static int DeleteAllPairedHost(long Instance);

    /**
     * Source of the handle passed to every instance-taking declaration here.
     */
    public native static long newInstance(int type);
    /**
     * Takes the same handle that newInstance produced.
     */
    public native static void deleteInstance(long instance);

    public native static int clearCache(long instance);
    public native static int setCharset(long instance, String charset);
    public native static int selectApplication(long instance, String appName);
    public native static int generateKeypair(long instance, String containerName, int keySpec, int keyLen, int keyType, int[] keyIndex);
    public native static int generateRandomBytes(long instance, byte [] randomBytes);
    /**
     * Two removal forms: one by algorithm type and certificate selectors, one by storage and
     * flags.
     */
    public native static int removeKeypairByAlgAndUsage(long instance, int asymAlgType, int RSACert, int ECCCert);
    public native static int removeKeypair(long instance, int storage, int flags);

    public native static int getPinMode(long instance, int [] pinModes);
    public native static int verifyPin(long instance, String pin);
    public native static int changePin(long instance, String oldpin, String newpin);
    public native static int getPinRetry(long instance, byte [] buffer);
    public native static int setPinMode(long instance, int flags, int type, int length);

    public native static int authenticate(long instance, byte [] key, int [] keyLen);
    public native static int getMediaId(long instance, byte [] pbMediaId, int [] pcbMediaId);
    public native static int selectStorage(long instance, int storageId);
    public native static int initKey(long instance);

    /**
     * Input length travels separately from the input array, and output uses a pb buffer with a pcb
     * length array.
     */
    public native static int asymEncrypt(long instance, int keyIndex, byte [] pbData, int cbData, byte[] pbEncryptedData, int [] pcbEncryptedData);
    public native static int asymDecrypt(long instance, int keyIndex, byte[] pbData, int cbData, byte[] pbDecryptedData, int [] pcbDecryptedData);
    public native static int importKeyPair(long instance, String containerName, int keyIndex, int keyLen, int keyType, byte[] pubKey, boolean overwrite);
    public native static int importKeyPairWithoutIndex(long instance, String containerName, int keyLen, int keyType, byte[] pubKey, boolean overwrite);
    /**
     * Besides newInstance, the only declaration here that takes no handle.
     */
    public native static int importAsymKey(byte[] source, int length);
    /**
     * Unlike importKeyPairWithoutIndex, the container name is passed as bytes, not a String.
     */
    public native static int asymDecryptWithoutIndex(long instance, byte [] containerName, int keyLen, int keyType, byte[] pubKey, int length, byte [] destination, int [] destinationLen);
    /**
     * Takes a key index, hash algorithm and hash value with its length, and fills the signature
     * buffer; the WithouIndex variant omits the key index.
     */
    public native static int sign1GData(long instance, int keyIndex, int hashAlgType, byte[] pbHashValue, int cbHashValue, byte[] pbSignature, int [] pcbSignature);
    public native static int sign1GDataWithouIndex(long instance, int hashAlgType, byte[] pbHashValue, int cbHashValue, byte[] pbSignature, int [] pcbSignature);

    public native static int writeCertificate(long instance, int keyIndex, byte [] pbCert);
    public native static int writeCertificateWithOutIndex(long instance, byte [] pbCert);
    public native static int readInitInfo(long instance);
    public native static int readCert(long instance, int certType, byte[] pbCert, int [] pcbCert);
    public native static int readCertWithType(long instance, int keySpec, int keyLen, byte[] pbCert, int [] pcbCert);
    public native static int readPublicKey(long instance, int keyIndex, int [] keyType, int [] keyLen, byte[] pbPublicKey, int [] pcbPublicKey, byte[] pbCert, int [] pcbCert);
    public native static int getKeyPairList(long instance, int KeyType, int [] list, int [] listSize);

    public native static int readPubKeyProperty(long instance, int keyIndex, int [] property, int [] type);

    public native static int enumApplication(long instance, byte[] apps, int [] appsLen);
    /**
     * Same command and response buffer shape as EsUsbKey.sendApdu, with an extra secure flag.
     */
    public native static int sendSlotApdu(long instance, byte [] command, int commandLen, byte [] response, int [] responseLen, boolean secure);

    public native static int getBatteryStatus(long instance, int [] jbatteryStatus);
    public native static int reverseScreen(long instance, int jdirection);
    public native static int doHandshake(long instance);
    public native static int setApduSendMode(long instance, int mode);

    public native static int prepareAuthenticate(long instance, int type, byte [] jpbChallenge, int jcbChallenge, byte [] jpbData, int jcbData, byte [] jpbMsg, int [] jpcbMsg);
    /**
     * sign2GSendData takes the data but no output buffer, while sign2GGetResponse takes only
     * output buffers, so a signature comes from pairing the two on one handle; sign2GData does
     * both in one call.
     */
    public native static int sign2GSendData(long instance, int jkeyIndex, int jhashAlg, byte [] jpbData, int jcbData);
    public native static int sign2GGetResponse(long instance, byte [] jpbSignature, int [] jpcbSignature);
    public native static int sign2GCancel(long instance);
    public native static int sign2GData(long instance, int jkeyIndex, int jhashAlg, byte [] jpbHashValue, int jcbHashValue, byte [] jpbSignature, int [] jpcbSignature);
}
