/*
 * Three independent static crypto helpers: RSA public-key encryption and digesting go through
 * javasafeengine and turn its null result into an Exception, while SM2 signing uses Spongy
 * Castle's SM2Signer directly and returns DER bytes. None keeps state between calls.
 */
package com.alderel.umplus.util;

import com.alderel.javasafeengine;

import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.crypto.params.ParametersWithID;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.crypto.signers.SM2Signer;
import org.spongycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

public class PKIUtil {

	/**
	 * Encrypts the text (UTF-8) with an RSA public key given as Base64 of its X.509 encoding,
	 * and returns the cipher as Base64.
	 */
	public static String envelopeByPublicKey(String strData, String strPubKey) throws Exception {
		// strPubKey must be Base64 of an X.509 RSA public key; another key type or bad Base64
		// makes the decoder or KeyFactory throw.
		PublicKey pk = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(strPubKey)));
		byte[] bCipher = new javasafeengine().encryptByPublicKey(pk, strData.getBytes("UTF-8"), "RSA/ECB/PKCS1Padding", "");
		if (bCipher == null) {
			throw new Exception("公钥加密失败");
		}
		return new String(Base64.encode(bCipher));
	}

	//摘要，十六进制小写
	public static String getSHADigest(String strMsg, String strAlg, String strProvider) throws Exception {
		// strAlg and strProvider go to javasafeengine unchanged; the text is hashed as its UTF-8
		// bytes.
		byte[] bDigest = new javasafeengine().digest(strMsg.getBytes("UTF-8"), strAlg, strProvider);
		if (bDigest == null) {
			throw new Exception("计算摘要失败");
		}
		return Hex.toHexString(bDigest);
	}

	/**
	 * SM3withSM2 signature of the data with the standard user ID 1234567812345678, DER
	 * SEQUENCE { r, s }.
	 */
	public static byte[] sm2Sign(PrivateKey key, byte[] data) throws Exception {
		SM2Signer signer = new SM2Signer();
		// The random source sits inside the ID parameters because SM2Signer takes the ID for the Z
		// value and the random for the per-signature k, so each call gives a different signature
		// for the same data.
		signer.init(true, new ParametersWithID(new ParametersWithRandom(ECUtil.generatePrivateKeyParameter(key),
				new SecureRandom()), "1234567812345678".getBytes()));
		BigInteger[] rs = signer.generateSignature(data);
		return new DERSequence(new ASN1Integer[] {new ASN1Integer(rs[0]), new ASN1Integer(rs[1])}).getEncoded();
	}
}
