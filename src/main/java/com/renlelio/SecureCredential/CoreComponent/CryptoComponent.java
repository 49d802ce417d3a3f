package com.renlelio.SecureCredential.CoreComponent;

/**
 * The crypto core of the SDK: software (SoftMethods) or SIM backed (SimMethods). Key algorithms:
 * 101 RSA, 103 SM2. Containers are named by a container id (uuid). Results: 0 done; PIN results
 * as a card gives them: 0x63Cn wrong PIN with n tries left, 0x6983 PIN blocked; 0x6A88 no such
 * container; negative codes for other failures (SoftMethods.ERR_*). Methods returning byte[]
 * return null on failure.
 * <p/>
 * Key operations do not check the PIN themselves: callers check it first with CheckPin (on the
 * SIM when the SIM holds it).
 */
public interface CryptoComponent {

    String getLibVersion();

    /**
     * Opens the core on its files: soPassword and devicePassword (both bind the stored keys),
     * rootPath (the folder of the key files), apkPath (the app, for GetAppFingerprint).
     */
    int InitSoComponent(String soPassword, String rootPath, String devicePassword, String apkPath);

    int CloseSoComponent(String soPassword);

    /** Verifies signature (SM2: DER SEQUENCE{r,s} of SM3withSM2; RSA: SHA1withRSA) with a DER SubjectPublicKeyInfo. */
    int VerifySigData(int alg, byte[] publicKey, byte[] data, byte[] signature);

    /** Symmetric encryption, ECB with PKCS#7 padding: symAlg 0x0B SM4, 0x03 3DES; the key in hex. */
    byte[] SymEncrypt(int symAlg, String keyHex, byte[] data);

    byte[] SymDecrypt(int symAlg, String keyHex, byte[] data);

    /** Encrypts to the key of a certificate given as Base64 text (SM2 result 04||x||y||C3||C2; RSA PKCS#1). */
    byte[] ExtPubKeyEncrypt(int alg, byte[] certBase64, byte[] data);

    /** hashAlg 1 SM3, 2 SHA-1, 4 SHA-256. */
    byte[] GetHash(int hashAlg, byte[] data);

    /** Item of a DER certificate: 6 its SubjectPublicKeyInfo, 7 its SM2 public key 04||x||y (null for other keys). */
    byte[] GetCertItem(byte[] cert, int item);

    /** Encrypts (RSA PKCS#1 or SM2) to the server certificate kept as server.cer in the core's folder. */
    byte[] EncryptByServerCert(byte[] data);

    /** Signs with the device key of this algorithm and id, made on first use. */
    byte[] SignatureByDevKey(byte[] data, int alg, String devKeyId);

    byte[] DecryptByDevKey(byte[] data, int alg, String devKeyId);

    /** Unblocks the container's PIN and sets it back to the default PIN. */
    int UnLockPin(String uuid);

    /** Hex digest (hashAlg as GetHash) of a file, the app's own when path is null, cut to length characters. */
    String GetAppFingerprint(int hashAlg, String path, int length);

    int CheckPin(String pin, String uuid);

    /** The symmetric key in an envelope's encrypted key, opened with the container's key. */
    byte[] GetSymKeyFromEnvelope(String uuid, int alg, byte[] encryptedKey, String method);

    int DestroyAllKeys();

    /** 0 when GetAppFingerprint(hashAlg, path, length) equals fingerprint. */
    int CheckApp(int hashAlg, int length, String path, String fingerprint);

    int ModifyUserPin(String uuid, String oldPin, String newPin);

    /** Makes a container with a new key pair under this PIN; returns its public key (DER SubjectPublicKeyInfo). */
    byte[] GenKeyPair(int alg, String pin, String uuid);

    /** The public key of the container's signing (true) or encryption (false) key pair. */
    byte[] ExportPublicKey(String uuid, boolean signKey);

    /** Imports an encryption key pair sent enveloped to the container's signing key (format 206: GM/T 0009 SM2EnvelopedKey). */
    int ImportEncKeyPair(String pin, int alg, byte[] envelopedKey, byte[] encCert, String uuid, int format);

    /** Signs data: SM2 gives r||s (64 bytes) of SM3withSM2 with the default user id, RSA SHA1withRSA. */
    byte[] SignData(int alg, byte[] data, String uuid, String pin);

    /** Decrypts with the container's encryption key, or its signing key if it has none. */
    byte[] DecryptData(int alg, String uuid, byte[] cipher, String method);

    int VerifyByServerCert(byte[] data, byte[] signature);

    int DeleteContainer(String uuid);

    /** {maximum tries, tries left} of the container's PIN. */
    int[] GetPINInfo(String uuid);

    byte[] GetRandom(int length);

    /**
     * Two-party SM2, the key split between this container (d1) and a server (d2), with
     * d = (d1 d2)^-1 - 1. First step of a signature: Q1 = k1 G (65 bytes) || e (32 bytes).
     */
    byte[] SignDataWithThresholdPart(int session, byte[] data, String uuid, String pin);

    /** Last step of a signature from the server's r (32 bytes) and s2 || s3 (64 bytes); returns r||s, checked against data. */
    byte[] SignDataWithThresholdFull(int session, String uuid, String pin, byte[] r, byte[] serverShares, byte[] data);

    /** First step of a decryption: T1 = d1^-1 C1 (65 bytes) for the server. */
    byte[] DecryptThresholdPart(int session, byte[] cipher, String uuid, String pin);

    /** Last step of a decryption from the server's T2 = d2^-1 T1. */
    byte[] DecryptThresholdFull(int session, byte[] cipher, String uuid, String pin, byte[] serverPart);

    /**
     * Makes this container's share d1 for a two-party key with the server's D2 = d2^-1 G; the
     * container's public key becomes d1^-1 D2 - G. Returns P1 = d1^-1 G for the server.
     */
    byte[] GenThresholdKeyPair(int alg, String pin, String uuid, byte[] serverPoint);
}
