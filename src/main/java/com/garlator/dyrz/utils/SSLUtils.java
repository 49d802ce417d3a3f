/*
 * Provides RSA helpers over two key sources: a server X.509 certificate for encryption and
 * verification, and a Base64 PKCS#8 private key for signing and decryption. Encryption and
 * decryption both go through doFinal, which cuts the data into chunks sized from the key's modulus
 * and concatenates the per-chunk results. Signing and verification use SHA256withRSA; the string
 * overload of sign can use SHA1withRSA instead and returns Base64.
 */
package com.garlator.dyrz.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 工具：用服务端证书加密与验签，用应用私钥（PKCS#8，Base64）签名与解密。
 * 加解密按密钥长度分段（PKCS#1 v1.5），签名为 SHA256withRSA。
 */
public class SSLUtils {

    /**
     * With PKCS#1 v1.5, each chunk is one RSA operation and padding takes at least 11 bytes of
     * every encrypted block.
     */
    private static final String CIPHER = "RSA/ECB/PKCS1Padding";

    /** 证书公钥加密（分段） */
    public static byte[] publicKeyEnc(String certText, byte[] data) throws Exception {
        PublicKey key = certPublicKey(certText);
        // A 2048-bit key has a 256-byte modulus, so each plain chunk holds at most 245 bytes. For
        // example, 600 bytes become chunks of 245, 245 and 110, giving 768 bytes of ciphertext.
        return doFinal(Cipher.ENCRYPT_MODE, key, data, modulusBytes(key) - 11);
    }

    /** 私钥解密（分段） */
    public static byte[] privateKeyDec(byte[] data, String priKey) throws Exception {
        PrivateKey key = privateKey(priKey);
        // Every ciphertext block is one modulus long, so the input is split into modulus-size
        // pieces, for example 256 bytes each for a 2048-bit key.
        return doFinal(Cipher.DECRYPT_MODE, key, data, modulusBytes(key));
    }

    /** 私钥签名（SHA256withRSA） */
    public static byte[] sign(byte[] data, String priKey) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey(priKey));
        signature.update(data);
        return signature.sign();
    }

    /** 证书验签（SHA256withRSA） */
    public static boolean verifySign(String certText, byte[] sign, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(certPublicKey(certText));
        signature.update(data);
        return signature.verify(sign);
    }

    /**
     * 支付宝签名：rsa2 为 SHA256withRSA，否则 SHA1withRSA；返回 Base64，失败返回 null。
     */
    public static String sign(String content, String priKey, boolean rsa2) {
        try {
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(privateKey(priKey));
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a malformed key, gives null instead of an exception, so callers
            // must check for null.
            return null;
        }
    }

    /**
     * 3DES 解密商户私钥（Constants.RSA_PRIVATE2）。该密钥及其解法不在本工程中，调用即失败。
     */
    public static String des3decode(String key, String data) throws Exception {
        throw new GeneralSecurityException("3DES-encoded merchant key is not held in this build");
    }

    private static PublicKey certPublicKey(String certText) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        return factory.generateCertificate(new ByteArrayInputStream(certText.getBytes("UTF-8"))).getPublicKey();
    }

    private static PrivateKey privateKey(String priKey) throws Exception {
        byte[] der = Base64.decode(priKey, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    private static int modulusBytes(Object key) {
        // This rounds the modulus bit length up to whole bytes: 2048 bits give (2048+7)/8 = 256,
        // and 1025 bits give 129.
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static byte[] doFinal(int mode, java.security.Key key, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each chunk is finished separately with doFinal, which leaves the cipher ready for the
        // next one, and the last chunk may be shorter. Empty data never calls the cipher and
        // yields an empty array.
        for (int off = 0; off < data.length; off += block) {
            out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
        }
        return out.toByteArray();
    }
}
