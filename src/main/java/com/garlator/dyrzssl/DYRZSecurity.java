/*
 * Opens a digital envelope. It splits the decoded bytes into the wrapped session key, the IV and
 * the body. It unwraps the AES key with the app's RSA private key, then decrypts the body with
 * AES-CBC. Any failure along the way gives null.
 */
package com.garlator.dyrzssl;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 数字信封。信封为 Base64 文本，其字节依次为：2 字节（大端）会话密钥密文长度 n、n 字节会话密钥密文
 * （应用公钥 RSA/PKCS#1 加密的 AES 密钥）、16 字节 IV、AES/CBC/PKCS5Padding 加密的 UTF-8 正文。
 */
public class DYRZSecurity {

    /**
     * 用应用私钥（PKCS#8，Base64）打开信封，返回正文；打不开时返回 null。
     */
    public static String openEnvelop(String envelope, String priKey) {
        try {
            ByteBuffer buf = ByteBuffer.wrap(Base64.decode(envelope, Base64.DEFAULT));
            // The length is read as an unsigned 16-bit value, up to 65535. For a 2048-bit key the
            // wrapped AES key is 256 bytes.
            byte[] wrapped = new byte[buf.getShort() & 0xffff];
            // A length that runs past the end throws BufferUnderflowException, which ends as null
            // below.
            buf.get(wrapped);
            byte[] iv = new byte[16];
            buf.get(iv);
            byte[] body = new byte[buf.remaining()];
            buf.get(body);

            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(priKey, Base64.DEFAULT)));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, key);
            // The unwrapped bytes are used directly as the AES key, so their length of 16, 24 or
            // 32 selects AES-128, -192 or -256.
            byte[] sessionKey = rsa.doFinal(wrapped);

            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(iv));
            return new String(aes.doFinal(body), "UTF-8");
        } catch (Exception e) {
            // Bad Base64, a wrong private key, a padding error or a truncated envelope all end
            // here.
            return null;
        }
    }
}
