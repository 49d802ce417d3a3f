package com.renlelio.SecureCredential.CoreComponent;

import com.renlelio.SecureCredential.util.GetLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.gm.GMNamedCurves;
import org.spongycastle.asn1.gm.GMObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;
import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.digests.SM3Digest;
import org.spongycastle.crypto.engines.DESedeEngine;
import org.spongycastle.crypto.engines.SM2Engine;
import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithID;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.crypto.signers.SM2Signer;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.BigIntegers;

/**
 * The software crypto core: SM2 and RSA key pairs in containers, one file each in the folder
 * given to InitSoComponent. Private keys are stored SM4-encrypted under a key drawn from the
 * so-password and the device password, so the files serve on this device only. Each container
 * keeps its PIN as a salted SHA-256 with a count of tries left.
 */
public class SoftMethods implements CryptoComponent {

    public static final int ALG_RSA = 101;
    public static final int ALG_SM2 = 103;
    public static final int SYM_3DES = 0x03;
    public static final int SYM_SM4 = 0x0B;
    public static final int HASH_SM3 = 1;
    public static final int HASH_SHA1 = 2;
    public static final int HASH_SHA256 = 4;

    public static final int ERR_FAIL = -1;
    public static final int ERR_PARAM = -3;
    public static final int ERR_NOT_INIT = -20;
    public static final int ERR_VERIFY = -30;
    public static final int SW_WRONG_PIN = 0x63C0;
    public static final int SW_PIN_BLOCKED = 0x6983;
    public static final int SW_NO_CONTAINER = 0x6A88;
    public static final int SW_CONTAINER_EXISTS = 0x6A89;

    /** The PIN of a container after UnLockPin. */
    public static final String DEFAULT_PIN = "123456";
    /** The device key that signs the SDK's server requests and opens business session keys. */
    public static final String DEVICE_KEY_ID = "1.2";
    public static final int PIN_TRIES = 6;

    private static final String TAG = "SoftMethods";
    private static final byte[] SM2_USER_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2_CURVE.getCurve(),
            SM2_CURVE.getG(), SM2_CURVE.getN(), SM2_CURVE.getH());
    private static final String SM4_OID = "1.2.156.10197.1.104";

    private static SoftMethods instance;

    private final SecureRandom random = new SecureRandom();
    /** k1 of two-party signatures under way, by container and session. */
    private final Map<String, BigInteger> thresholdNonces = new HashMap<>();
    private File folder;
    private byte[] storageKey;
    private String apkPath;

    private SoftMethods() {
    }

    public static synchronized SoftMethods getInstance() {
        if (instance == null) {
            instance = new SoftMethods();
        }
        return instance;
    }

    @Override
    public String getLibVersion() {
        return "SoftMethods 1.0";
    }

    @Override
    public synchronized int InitSoComponent(String soPassword, String rootPath, String devicePassword, String apkPath) {
        if (soPassword == null || rootPath == null || devicePassword == null) {
            return ERR_PARAM;
        }
        File dir = new File(rootPath, "SecureCredential");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return ERR_FAIL;
        }
        byte[] seed = (soPassword + "\u0000" + devicePassword).getBytes(StandardCharsets.UTF_8);
        storageKey = Arrays.copyOf(hash(new SHA256Digest(), seed), 16);
        folder = dir;
        this.apkPath = apkPath;
        return 0;
    }

    @Override
    public synchronized int CloseSoComponent(String soPassword) {
        folder = null;
        storageKey = null;
        thresholdNonces.clear();
        return 0;
    }

    // ---- containers and PINs

    @Override
    public synchronized byte[] GenKeyPair(int alg, String pin, String uuid) {
        if (folder == null || uuid == null || pin == null || pin.isEmpty()) {
            return null;
        }
        if (load(uuid) != null) {
            GetLog.ShowLog(TAG, "container exists: " + uuid, "E");
            return null;
        }
        try {
            Properties c = newContainer(alg, pin);
            save(uuid, c);
            return Base64.decode(c.getProperty("signPub").getBytes(), 0);
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            GetLog.ShowLog(TAG, "GenKeyPair: " + e, "E");
            return null;
        }
    }

    @Override
    public synchronized int CheckPin(String pin, String uuid) {
        Properties c = load(uuid);
        if (c == null) {
            return missing();
        }
        int left = Integer.parseInt(c.getProperty("tries"));
        if (left == 0) {
            return SW_PIN_BLOCKED;
        }
        if (pin != null && pinHash(c.getProperty("salt"), pin).equals(c.getProperty("pin"))) {
            left = PIN_TRIES;
        } else {
            left--;
        }
        c.setProperty("tries", String.valueOf(left));
        if (!trySave(uuid, c)) {
            return ERR_FAIL;
        }
        return left == PIN_TRIES ? 0 : left == 0 ? SW_PIN_BLOCKED : SW_WRONG_PIN | left;
    }

    @Override
    public synchronized int ModifyUserPin(String uuid, String oldPin, String newPin) {
        if (newPin == null || newPin.isEmpty()) {
            return ERR_PARAM;
        }
        int ret = CheckPin(oldPin, uuid);
        if (ret != 0) {
            return ret;
        }
        Properties c = load(uuid);
        setPin(c, newPin);
        return trySave(uuid, c) ? 0 : ERR_FAIL;
    }

    @Override
    public synchronized int UnLockPin(String uuid) {
        Properties c = load(uuid);
        if (c == null) {
            return missing();
        }
        setPin(c, DEFAULT_PIN);
        return trySave(uuid, c) ? 0 : ERR_FAIL;
    }

    @Override
    public synchronized int[] GetPINInfo(String uuid) {
        Properties c = load(uuid);
        return c == null ? null : new int[] { PIN_TRIES, Integer.parseInt(c.getProperty("tries")) };
    }

    @Override
    public synchronized int DeleteContainer(String uuid) {
        if (load(uuid) == null) {
            return missing();
        }
        return file(uuid).delete() ? 0 : ERR_FAIL;
    }

    @Override
    public synchronized int DestroyAllKeys() {
        if (folder == null) {
            return ERR_NOT_INIT;
        }
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (!f.delete()) {
                return ERR_FAIL;
            }
        }
        return 0;
    }

    @Override
    public synchronized byte[] ExportPublicKey(String uuid, boolean signKey) {
        Properties c = load(uuid);
        String key = c == null ? null : c.getProperty(signKey ? "signPub" : "encPub");
        return key == null ? null : Base64.decode(key.getBytes(), 0);
    }

    /**
     * Format 206: SM2EnvelopedKey of GM/T 0009 (SEQUENCE { symAlgID, symEncryptedKey SM2Cipher,
     * sm2PublicKey BIT STRING, sm2EncryptedPrivateKey BIT STRING }): an SM4 key encrypted to the
     * container's signing key, and the private key under it (SM4-ECB, no padding, the last 32
     * bytes). The key must match the public key in the envelope and in encCert, if given.
     */
    @Override
    public synchronized int ImportEncKeyPair(String pin, int alg, byte[] envelopedKey, byte[] encCert, String uuid, int format) {
        Properties c = load(uuid);
        if (c == null) {
            return missing();
        }
        if (alg != ALG_SM2 || !String.valueOf(ALG_SM2).equals(c.getProperty("alg")) || format != 206 || envelopedKey == null) {
            return ERR_PARAM;
        }
        try {
            ASN1Sequence envelope = ASN1Sequence.getInstance(envelopedKey);
            AlgorithmIdentifier symAlg = AlgorithmIdentifier.getInstance(envelope.getObjectAt(0));
            if (!symAlg.getAlgorithm().getId().startsWith(SM4_OID)) {
                return ERR_PARAM;
            }
            byte[] symKey = sm2Decrypt(open(c.getProperty("signPri")), sm2CipherToRaw(ASN1Sequence.getInstance(envelope.getObjectAt(1))));
            byte[] publicKey = DERBitString.getInstance(envelope.getObjectAt(2)).getBytes();
            byte[] sealed = DERBitString.getInstance(envelope.getObjectAt(3)).getBytes();
            byte[] plain = symmetric(new SM4Engine(), false, false, symKey, sealed);
            byte[] d = Arrays.copyOfRange(plain, plain.length - 32, plain.length);
            ECPoint q = SM2_DOMAIN.getG().multiply(new BigInteger(1, d)).normalize();
            ECPoint given = SM2_DOMAIN.getCurve().decodePoint(publicKey);
            if (!q.equals(given) || (encCert != null && encCert.length > 0
                    && !Arrays.equals(q.getEncoded(false), GetCertItem(encCert, 7)))) {
                return ERR_VERIFY;
            }
            c.setProperty("encPri", seal(d));
            c.setProperty("encPub", Base64.encodeToString(sm2Spki(q), 0));
            return trySave(uuid, c) ? 0 : ERR_FAIL;
        } catch (InvalidCipherTextException | RuntimeException e) {
            GetLog.ShowLog(TAG, "ImportEncKeyPair: " + e, "E");
            return ERR_FAIL;
        }
    }

    // ---- key operations (the PIN is checked by the caller)

    @Override
    public synchronized byte[] SignData(int alg, byte[] data, String uuid, String pin) {
        Properties c = keyContainer(alg, uuid);
        if (c == null || data == null || c.getProperty("signPri") == null) {
            return null;
        }
        try {
            return sign(alg, open(c.getProperty("signPri")), data);
        } catch (GeneralSecurityException | InvalidCipherTextException | RuntimeException e) {
            GetLog.ShowLog(TAG, "SignData: " + e, "E");
            return null;
        }
    }

    @Override
    public synchronized byte[] DecryptData(int alg, String uuid, byte[] cipher, String method) {
        Properties c = keyContainer(alg, uuid);
        if (c == null || cipher == null) {
            return null;
        }
        String key = c.getProperty("encPri", c.getProperty("signPri"));
        try {
            byte[] priv = open(key);
            return alg == ALG_SM2 ? sm2Decrypt(priv, cipher) : rsa(Cipher.DECRYPT_MODE, rsaPrivate(priv), cipher);
        } catch (GeneralSecurityException | InvalidCipherTextException | RuntimeException e) {
            GetLog.ShowLog(TAG, "DecryptData: " + e, "E");
            return null;
        }
    }

    @Override
    public byte[] GetSymKeyFromEnvelope(String uuid, int alg, byte[] encryptedKey, String method) {
        return DecryptData(alg, uuid, encryptedKey, method);
    }

    @Override
    public synchronized byte[] SignatureByDevKey(byte[] data, int alg, String devKeyId) {
        String uuid = deviceContainer(alg, devKeyId);
        return uuid == null ? null : SignData(alg, data, uuid, null);
    }

    @Override
    public synchronized byte[] DecryptByDevKey(byte[] data, int alg, String devKeyId) {
        String uuid = deviceContainer(alg, devKeyId);
        return uuid == null ? null : DecryptData(alg, uuid, data, null);
    }

    // ---- public-key and symmetric operations

    @Override
    public int VerifySigData(int alg, byte[] publicKey, byte[] data, byte[] signature) {
        try {
            if (alg == ALG_SM2) {
                ASN1Sequence rs = ASN1Sequence.getInstance(signature);
                SM2Signer signer = new SM2Signer();
                signer.init(false, new ParametersWithID(sm2Public(publicKey), SM2_USER_ID));
                return signer.verifySignature(data, ASN1Integer.getInstance(rs.getObjectAt(0)).getPositiveValue(),
                        ASN1Integer.getInstance(rs.getObjectAt(1)).getPositiveValue()) ? 0 : ERR_VERIFY;
            }
            if (alg == ALG_RSA) {
                Signature verifier = Signature.getInstance("SHA1withRSA");
                verifier.initVerify(rsaPublic(publicKey));
                verifier.update(data);
                return verifier.verify(signature) ? 0 : ERR_VERIFY;
            }
            return ERR_PARAM;
        } catch (GeneralSecurityException | RuntimeException e) {
            GetLog.ShowLog(TAG, "VerifySigData: " + e, "E");
            return ERR_VERIFY;
        }
    }

    @Override
    public byte[] ExtPubKeyEncrypt(int alg, byte[] certBase64, byte[] data) {
        try {
            return encrypt(alg, spkiOfCert(Base64.decode(certBase64, 0)), data);
        } catch (GeneralSecurityException | InvalidCipherTextException | RuntimeException e) {
            GetLog.ShowLog(TAG, "ExtPubKeyEncrypt: " + e, "E");
            return null;
        }
    }

    @Override
    public byte[] GetCertItem(byte[] cert, int item) {
        try {
            byte[] spki = spkiOfCert(cert);
            if (item == 6) {
                return spki;
            }
            if (item == 7) {
                SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(spki);
                return X9ObjectIdentifiers.id_ecPublicKey.equals(info.getAlgorithm().getAlgorithm())
                        ? info.getPublicKeyData().getBytes() : null;
            }
        } catch (RuntimeException e) {
            GetLog.ShowLog(TAG, "GetCertItem: " + e, "E");
        }
        return null;
    }

    @Override
    public byte[] SymEncrypt(int symAlg, String keyHex, byte[] data) {
        return symmetric(symAlg, true, keyHex, data);
    }

    @Override
    public byte[] SymDecrypt(int symAlg, String keyHex, byte[] data) {
        return symmetric(symAlg, false, keyHex, data);
    }

    @Override
    public byte[] GetHash(int hashAlg, byte[] data) {
        Digest digest = hashAlg == HASH_SM3 ? new SM3Digest() : hashAlg == HASH_SHA1 ? new SHA1Digest()
                : hashAlg == HASH_SHA256 ? new SHA256Digest() : null;
        return digest == null || data == null ? null : hash(digest, data);
    }

    @Override
    public byte[] GetRandom(int length) {
        if (length <= 0) {
            return null;
        }
        byte[] out = new byte[length];
        random.nextBytes(out);
        return out;
    }

    @Override
    public byte[] EncryptByServerCert(byte[] data) {
        byte[] spki = serverKey();
        if (spki == null) {
            return null;
        }
        try {
            return encrypt(isSm2(spki) ? ALG_SM2 : ALG_RSA, spki, data);
        } catch (GeneralSecurityException | InvalidCipherTextException | RuntimeException e) {
            GetLog.ShowLog(TAG, "EncryptByServerCert: " + e, "E");
            return null;
        }
    }

    @Override
    public int VerifyByServerCert(byte[] data, byte[] signature) {
        return VerifyByServerCert(data, signature, "SHA1withRSA");
    }

    /**
     * Verifies a server signature: SM3withSM2 for an SM2 server certificate, else the RSA
     * signature algorithm named (as JCE names it).
     */
    public int VerifyByServerCert(byte[] data, byte[] signature, String rsaAlgorithm) {
        byte[] spki = serverKey();
        if (spki == null) {
            return ERR_NOT_INIT;
        }
        if (isSm2(spki)) {
            return VerifySigData(ALG_SM2, spki, data, signature);
        }
        try {
            Signature verifier = Signature.getInstance(rsaAlgorithm);
            verifier.initVerify(rsaPublic(spki));
            verifier.update(data);
            return verifier.verify(signature) ? 0 : ERR_VERIFY;
        } catch (GeneralSecurityException | RuntimeException e) {
            return ERR_VERIFY;
        }
    }

    @Override
    public String GetAppFingerprint(int hashAlg, String path, int length) {
        String file = path != null ? path : apkPath;
        Digest digest = hashAlg == HASH_SM3 ? new SM3Digest() : hashAlg == HASH_SHA1 ? new SHA1Digest() : new SHA256Digest();
        if (file == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            GetLog.ShowLog(TAG, "GetAppFingerprint: " + e, "E");
            return null;
        }
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        StringBuilder hex = new StringBuilder();
        for (byte b : out) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.substring(0, Math.min(length, hex.length()));
    }

    @Override
    public int CheckApp(int hashAlg, int length, String path, String fingerprint) {
        String actual = GetAppFingerprint(hashAlg, path, length);
        return actual != null && actual.equalsIgnoreCase(fingerprint) ? 0 : ERR_VERIFY;
    }

    // ---- business keys (the fallback of the SIM's own calls; these check the PIN themselves)

    /**
     * Imports an RSA business key pair sent by the server: encSessionKey is an SM4 key encrypted
     * (RSA PKCS#1) to the device key, encKey the PKCS#8 private key encrypted under it (SM4-ECB,
     * PKCS#7 padding). The container keyPass is made with pin as its PIN.
     */
    public synchronized int ImportEncBusinessKeyPair(String pin, int alg, byte[] cert, byte[] encKey, byte[] encSessionKey,
            String keyPass, String keyType, int keyFormat) {
        if (folder == null) {
            return ERR_NOT_INIT;
        }
        if (alg != ALG_RSA || pin == null || encKey == null || load(keyPass) != null) {
            return ERR_PARAM;
        }
        byte[] sessionKey = DecryptByDevKey(encSessionKey, ALG_RSA, DEVICE_KEY_ID);
        if (sessionKey == null) {
            return ERR_FAIL;
        }
        try {
            byte[] pkcs8 = symmetric(new SM4Engine(), false, true, sessionKey, encKey);
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) rsaPrivate(pkcs8);
            PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
            if (cert != null && cert.length > 0 && !Arrays.equals(pub.getEncoded(), spkiOfCert(cert))) {
                return ERR_VERIFY;
            }
            Properties c = new Properties();
            c.setProperty("alg", String.valueOf(ALG_RSA));
            c.setProperty("signPri", seal(pkcs8));
            c.setProperty("signPub", Base64.encodeToString(pub.getEncoded(), 0));
            setPin(c, pin);
            save(keyPass, c);
            return 0;
        } catch (GeneralSecurityException | InvalidCipherTextException | IOException | RuntimeException e) {
            GetLog.ShowLog(TAG, "ImportEncBusinessKeyPair: " + e, "E");
            return ERR_FAIL;
        }
    }

    public synchronized byte[] SignByBusinessKey(int alg, byte[] data, int flag, String pin, String keyName, String devPin) {
        return CheckPin(pin, keyName) == 0 ? SignData(alg, data, keyName, pin) : null;
    }

    public synchronized byte[] DecryptByBusinessKey(int alg, String pin, byte[] cipher, String keyName, String sm2Cipher) {
        return CheckPin(pin, keyName) == 0 ? DecryptData(alg, keyName, cipher, null) : null;
    }

    public int DeleteBussinessInfo(String containerName) {
        return DeleteContainer(containerName);
    }

    // ---- two-party SM2

    @Override
    public synchronized byte[] GenThresholdKeyPair(int alg, String pin, String uuid, byte[] serverPoint) {
        if (folder == null || alg != ALG_SM2 || pin == null || pin.isEmpty() || serverPoint == null || load(uuid) != null) {
            return null;
        }
        try {
            ECPoint d2g = SM2_DOMAIN.getCurve().decodePoint(serverPoint);
            BigInteger d1 = randomScalar();
            BigInteger d1Inverse = d1.modInverse(SM2_DOMAIN.getN());
            ECPoint p = d2g.multiply(d1Inverse).subtract(SM2_DOMAIN.getG()).normalize();
            Properties c = new Properties();
            c.setProperty("alg", String.valueOf(ALG_SM2));
            c.setProperty("share", seal(BigIntegers.asUnsignedByteArray(32, d1)));
            c.setProperty("signPub", Base64.encodeToString(sm2Spki(p), 0));
            setPin(c, pin);
            save(uuid, c);
            return SM2_DOMAIN.getG().multiply(d1Inverse).normalize().getEncoded(false);
        } catch (IOException | RuntimeException e) {
            GetLog.ShowLog(TAG, "GenThresholdKeyPair: " + e, "E");
            return null;
        }
    }

    @Override
    public synchronized byte[] SignDataWithThresholdPart(int session, byte[] data, String uuid, String pin) {
        Properties c = load(uuid);
        if (c == null || c.getProperty("share") == null || data == null) {
            return null;
        }
        ECPoint p = sm2Public(Base64.decode(c.getProperty("signPub").getBytes(), 0)).getQ();
        SM3Digest sm3 = new SM3Digest();
        byte[] z = sm2Z(p);
        sm3.update(z, 0, z.length);
        sm3.update(data, 0, data.length);
        byte[] e = new byte[32];
        sm3.doFinal(e, 0);
        BigInteger k1 = randomScalar();
        thresholdNonces.put(uuid + "/" + session, k1);
        return concat(SM2_DOMAIN.getG().multiply(k1).normalize().getEncoded(false), e);
    }

    @Override
    public synchronized byte[] SignDataWithThresholdFull(int session, String uuid, String pin, byte[] r, byte[] serverShares, byte[] data) {
        Properties c = load(uuid);
        BigInteger k1 = thresholdNonces.remove(uuid + "/" + session);
        if (c == null || c.getProperty("share") == null || k1 == null || r == null || serverShares == null
                || serverShares.length != 64) {
            return null;
        }
        try {
            BigInteger n = SM2_DOMAIN.getN();
            BigInteger d1 = new BigInteger(1, open(c.getProperty("share")));
            BigInteger rr = new BigInteger(1, r);
            BigInteger s2 = new BigInteger(1, Arrays.copyOfRange(serverShares, 0, 32));
            BigInteger s3 = new BigInteger(1, Arrays.copyOfRange(serverShares, 32, 64));
            BigInteger s = d1.multiply(k1).multiply(s2).add(d1.multiply(s3)).subtract(rr).mod(n);
            if (s.signum() == 0 || s.add(rr).mod(n).signum() == 0) {
                return null;
            }
            byte[] der = new DERSequence(new ASN1Integer[] { new ASN1Integer(rr), new ASN1Integer(s) }).getEncoded();
            byte[] spki = Base64.decode(c.getProperty("signPub").getBytes(), 0);
            if (data != null && VerifySigData(ALG_SM2, spki, data, der) != 0) {
                return null;
            }
            return concat(BigIntegers.asUnsignedByteArray(32, rr), BigIntegers.asUnsignedByteArray(32, s));
        } catch (InvalidCipherTextException | IOException | RuntimeException e) {
            GetLog.ShowLog(TAG, "SignDataWithThresholdFull: " + e, "E");
            return null;
        }
    }

    @Override
    public synchronized byte[] DecryptThresholdPart(int session, byte[] cipher, String uuid, String pin) {
        Properties c = load(uuid);
        if (c == null || c.getProperty("share") == null || cipher == null || cipher.length < 97) {
            return null;
        }
        try {
            BigInteger d1 = new BigInteger(1, open(c.getProperty("share")));
            ECPoint c1 = SM2_DOMAIN.getCurve().decodePoint(Arrays.copyOf(cipher, 65));
            return c1.multiply(d1.modInverse(SM2_DOMAIN.getN())).normalize().getEncoded(false);
        } catch (InvalidCipherTextException | RuntimeException e) {
            GetLog.ShowLog(TAG, "DecryptThresholdPart: " + e, "E");
            return null;
        }
    }

    @Override
    public synchronized byte[] DecryptThresholdFull(int session, byte[] cipher, String uuid, String pin, byte[] serverPart) {
        if (load(uuid) == null || cipher == null || cipher.length < 97 || serverPart == null) {
            return null;
        }
        try {
            ECPoint c1 = SM2_DOMAIN.getCurve().decodePoint(Arrays.copyOf(cipher, 65));
            ECPoint kp = SM2_DOMAIN.getCurve().decodePoint(serverPart).subtract(c1).normalize();
            byte[] x2 = kp.getAffineXCoord().getEncoded();
            byte[] y2 = kp.getAffineYCoord().getEncoded();
            byte[] c3 = Arrays.copyOfRange(cipher, 65, 97);
            byte[] m = Arrays.copyOfRange(cipher, 97, cipher.length);
            byte[] t = kdf(concat(x2, y2), m.length);
            for (int i = 0; i < m.length; i++) {
                m[i] ^= t[i];
            }
            return Arrays.equals(c3, hash(new SM3Digest(), concat(concat(x2, m), y2))) ? m : null;
        } catch (RuntimeException e) {
            GetLog.ShowLog(TAG, "DecryptThresholdFull: " + e, "E");
            return null;
        }
    }

    // ---- storage

    private File file(String uuid) {
        try {
            return new File(folder, URLEncoder.encode(uuid, "UTF-8") + ".key");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Properties load(String uuid) {
        if (folder == null || uuid == null || !file(uuid).isFile()) {
            return null;
        }
        Properties c = new Properties();
        try (InputStream in = new FileInputStream(file(uuid))) {
            c.load(in);
            return c;
        } catch (IOException e) {
            GetLog.ShowLog(TAG, "load " + uuid + ": " + e, "E");
            return null;
        }
    }

    private void save(String uuid, Properties c) throws IOException {
        try (OutputStream out = new FileOutputStream(file(uuid))) {
            c.store(out, null);
        }
    }

    private boolean trySave(String uuid, Properties c) {
        try {
            save(uuid, c);
            return true;
        } catch (IOException e) {
            GetLog.ShowLog(TAG, "save " + uuid + ": " + e, "E");
            return false;
        }
    }

    private int missing() {
        return folder == null ? ERR_NOT_INIT : SW_NO_CONTAINER;
    }

    /** The container, if it holds a key of this algorithm. */
    private Properties keyContainer(int alg, String uuid) {
        Properties c = load(uuid);
        return c != null && String.valueOf(alg).equals(c.getProperty("alg")) ? c : null;
    }

    /** The id of the device key container of this algorithm, made on first use. */
    private String deviceContainer(int alg, String devKeyId) {
        if (folder == null || (alg != ALG_RSA && alg != ALG_SM2)) {
            return null;
        }
        String uuid = "device-" + alg + "-" + devKeyId;
        if (load(uuid) == null) {
            try {
                save(uuid, newContainer(alg, null));
            } catch (GeneralSecurityException | IOException e) {
                GetLog.ShowLog(TAG, "device key: " + e, "E");
                return null;
            }
        }
        return uuid;
    }

    private Properties newContainer(int alg, String pin) throws GeneralSecurityException {
        Properties c = new Properties();
        c.setProperty("alg", String.valueOf(alg));
        if (alg == ALG_SM2) {
            BigInteger d = randomScalar();
            c.setProperty("signPri", seal(BigIntegers.asUnsignedByteArray(32, d)));
            c.setProperty("signPub", Base64.encodeToString(sm2Spki(SM2_DOMAIN.getG().multiply(d).normalize()), 0));
        } else if (alg == ALG_RSA) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, random);
            KeyPair pair = generator.generateKeyPair();
            c.setProperty("signPri", seal(pair.getPrivate().getEncoded()));
            c.setProperty("signPub", Base64.encodeToString(pair.getPublic().getEncoded(), 0));
        } else {
            throw new GeneralSecurityException("unknown algorithm " + alg);
        }
        if (pin != null) {
            setPin(c, pin);
        }
        return c;
    }

    private void setPin(Properties c, String pin) {
        String salt = Base64.encodeToString(GetRandom(16), 2);
        c.setProperty("salt", salt);
        c.setProperty("pin", pinHash(salt, pin));
        c.setProperty("tries", String.valueOf(PIN_TRIES));
    }

    private static String pinHash(String salt, String pin) {
        if (salt == null) {
            return "";
        }
        return Base64.encodeToString(hash(new SHA256Digest(), (salt + pin).getBytes(StandardCharsets.UTF_8)), 2);
    }

    /** Private key bytes, SM4-encrypted under the storage key, as Base64. */
    private String seal(byte[] plain) {
        try {
            return Base64.encodeToString(symmetric(new SM4Engine(), true, true, storageKey, plain), 2);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] open(String sealed) throws InvalidCipherTextException {
        return symmetric(new SM4Engine(), false, true, storageKey, Base64.decode(sealed.getBytes(), 0));
    }

    private byte[] serverKey() {
        File cert = folder == null ? null : new File(folder.getParentFile(), "server.cer");
        if (cert == null || !cert.isFile()) {
            return null;
        }
        try {
            return spkiOfCert(Files.readAllBytes(cert.toPath()));
        } catch (IOException | RuntimeException e) {
            GetLog.ShowLog(TAG, "server.cer: " + e, "E");
            return null;
        }
    }

    // ---- algorithms

    private byte[] sign(int alg, byte[] priv, byte[] data) throws GeneralSecurityException {
        if (alg == ALG_SM2) {
            SM2Signer signer = new SM2Signer();
            signer.init(true, new ParametersWithID(new ParametersWithRandom(sm2Private(priv), random), SM2_USER_ID));
            BigInteger[] rs = signer.generateSignature(data);
            return concat(BigIntegers.asUnsignedByteArray(32, rs[0]), BigIntegers.asUnsignedByteArray(32, rs[1]));
        }
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(rsaPrivate(priv));
        signer.update(data);
        return signer.sign();
    }

    private byte[] encrypt(int alg, byte[] spki, byte[] data) throws GeneralSecurityException, InvalidCipherTextException {
        if (alg == ALG_SM2) {
            SM2Engine engine = new SM2Engine();
            engine.init(true, new ParametersWithRandom(sm2Public(spki), random));
            byte[] c1c2c3 = engine.processBlock(data, 0, data.length);
            int c2 = c1c2c3.length - 97;
            return concat(concat(Arrays.copyOf(c1c2c3, 65), Arrays.copyOfRange(c1c2c3, 65 + c2, c1c2c3.length)),
                    Arrays.copyOfRange(c1c2c3, 65, 65 + c2));
        }
        if (alg == ALG_RSA) {
            return rsa(Cipher.ENCRYPT_MODE, rsaPublic(spki), data);
        }
        throw new GeneralSecurityException("unknown algorithm " + alg);
    }

    /** SM2 decryption of 04||x||y||C3||C2. */
    private byte[] sm2Decrypt(byte[] priv, byte[] cipher) throws InvalidCipherTextException {
        if (cipher.length < 97) {
            throw new InvalidCipherTextException("SM2 cipher too short");
        }
        byte[] c1c2c3 = concat(concat(Arrays.copyOf(cipher, 65), Arrays.copyOfRange(cipher, 97, cipher.length)),
                Arrays.copyOfRange(cipher, 65, 97));
        SM2Engine engine = new SM2Engine();
        engine.init(false, sm2Private(priv));
        return engine.processBlock(c1c2c3, 0, c1c2c3.length);
    }

    /** DER SM2Cipher SEQUENCE { x, y, hash, cipher } as 04||x||y||hash||cipher. */
    private static byte[] sm2CipherToRaw(ASN1Sequence seq) {
        byte[] x = BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(0)).getPositiveValue());
        byte[] y = BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(1)).getPositiveValue());
        byte[] hash = ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets();
        byte[] data = ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets();
        return concat(concat(concat(new byte[] { 0x04 }, x), concat(y, hash)), data);
    }

    private byte[] symmetric(int symAlg, boolean encrypt, String keyHex, byte[] data) {
        BlockCipher engine = symAlg == SYM_SM4 ? new SM4Engine() : symAlg == SYM_3DES ? new DESedeEngine() : null;
        byte[] key = keyHex == null ? null : org.spongycastle.util.encoders.Hex.decode(keyHex);
        if (engine == null || key == null || data == null) {
            return null;
        }
        try {
            return symmetric(engine, encrypt, true, key, data);
        } catch (InvalidCipherTextException | RuntimeException e) {
            GetLog.ShowLog(TAG, "symmetric: " + e, "E");
            return null;
        }
    }

    /** ECB over data, with PKCS#7 padding or none. */
    private static byte[] symmetric(BlockCipher engine, boolean encrypt, boolean padded, byte[] key, byte[] data)
            throws InvalidCipherTextException {
        CipherParameters params = new KeyParameter(key);
        if (!padded) {
            engine.init(encrypt, params);
            int size = engine.getBlockSize();
            if (data.length % size != 0) {
                throw new InvalidCipherTextException("not whole blocks");
            }
            byte[] out = new byte[data.length];
            for (int i = 0; i < data.length; i += size) {
                engine.processBlock(data, i, out, i);
            }
            return out;
        }
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(engine);
        cipher.init(encrypt, params);
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int n = cipher.processBytes(data, 0, data.length, out, 0);
        n += cipher.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }

    private static byte[] rsa(int mode, Key key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    private static PrivateKey rsaPrivate(byte[] pkcs8) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    private static PublicKey rsaPublic(byte[] spki) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(spki));
    }

    private static ECPrivateKeyParameters sm2Private(byte[] d) {
        return new ECPrivateKeyParameters(new BigInteger(1, d), SM2_DOMAIN);
    }

    private static ECPublicKeyParameters sm2Public(byte[] spki) {
        byte[] point = SubjectPublicKeyInfo.getInstance(spki).getPublicKeyData().getBytes();
        return new ECPublicKeyParameters(SM2_DOMAIN.getCurve().decodePoint(point), SM2_DOMAIN);
    }

    private static byte[] sm2Spki(ECPoint q) {
        try {
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
                    GMObjectIdentifiers.sm2p256v1), q.getEncoded(false)).getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isSm2(byte[] spki) {
        return X9ObjectIdentifiers.id_ecPublicKey.equals(SubjectPublicKeyInfo.getInstance(spki).getAlgorithm().getAlgorithm());
    }

    private static byte[] spkiOfCert(byte[] der) {
        try {
            return Certificate.getInstance(der).getSubjectPublicKeyInfo().getEncoded();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Z of SM2 signatures: SM3(ENTL || ID || a || b || xG || yG || xA || yA). */
    private static byte[] sm2Z(ECPoint p) {
        SM3Digest sm3 = new SM3Digest();
        int bits = SM2_USER_ID.length * 8;
        sm3.update((byte) (bits >> 8));
        sm3.update((byte) bits);
        sm3.update(SM2_USER_ID, 0, SM2_USER_ID.length);
        for (byte[] part : new byte[][] { SM2_CURVE.getCurve().getA().getEncoded(), SM2_CURVE.getCurve().getB().getEncoded(),
                SM2_DOMAIN.getG().getAffineXCoord().getEncoded(), SM2_DOMAIN.getG().getAffineYCoord().getEncoded(),
                p.getAffineXCoord().getEncoded(), p.getAffineYCoord().getEncoded() }) {
            sm3.update(part, 0, part.length);
        }
        byte[] z = new byte[32];
        sm3.doFinal(z, 0);
        return z;
    }

    /** The key derivation function of SM2 encryption (SM3, 32-bit counter from 1). */
    private static byte[] kdf(byte[] z, int length) {
        byte[] out = new byte[length];
        for (int counter = 1, done = 0; done < length; counter++) {
            byte[] block = hash(new SM3Digest(), concat(z, new byte[] { (byte) (counter >> 24), (byte) (counter >> 16),
                    (byte) (counter >> 8), (byte) counter }));
            System.arraycopy(block, 0, out, done, Math.min(block.length, length - done));
            done += block.length;
        }
        return out;
    }

    private BigInteger randomScalar() {
        BigInteger n = SM2_DOMAIN.getN();
        BigInteger k;
        do {
            k = new BigInteger(n.bitLength(), random);
        } while (k.signum() == 0 || k.compareTo(n) >= 0);
        return k;
    }

    private static byte[] hash(Digest digest, byte[] data) {
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
