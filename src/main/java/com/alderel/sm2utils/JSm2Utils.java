/*
 * Converts SM2 ciphertexts and signatures between raw fixed-width byte layouts and DER SEQUENCE
 * encodings. It also wraps raw public keys, parses X.509 certificates and PKCS7 certificate
 * chains, and verifies SM2 signatures and certificate chains against the curve held in SM2. The
 * ASN.1 converters share two padding helpers, so each 32-byte coordinate survives BigInteger's
 * sign-byte handling in both directions. Chain checking calls getCertsFormCertChain to order the
 * issuers, then calls verifySm2SignByCert once per link.
 */
package com.alderel.sm2utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERInteger;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.EncryptedContentInfo;
import org.spongycastle.asn1.cms.EnvelopedData;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.X509CertificateStructure;
import org.spongycastle.math.ec.ECFieldElement;
import org.spongycastle.math.ec.ECPoint;

public final class JSm2Utils {

	private static final int K_SM2_MAX_HASH_BYTES_LEN = (32);
	/**
	 * Each 256-bit coordinate, r or s value rounds up to 32 bytes, and that is the fixed width the
	 * decoders pad or trim to.
	 */
	private static final int	K_SM2_MAX_XCOORDINATE_BYTES_LEN 	=	((256 + 7) / 8);
	private static final int	K_SM2_MAX_YCOORDINATE_BYTES_LEN		=	((256 + 7) / 8);

	/**
	 * Copies length bytes starting at startIndex, and throws ArrayIndexOutOfBoundsException if the
	 * range runs past the end of input.
	 */
	public static byte[] subByte(byte[] input, int startIndex, int length){
	    byte[] bt = new byte[length];
	    for(int i=0;i<length;i++){
	        bt[i] = input[i+startIndex];
	    }
	    return bt;
	}
	
	/**
	 * Prepends 0x00 when the top bit of the first byte is set, so the bytes read as a non-negative
	 * two's-complement value; for example cd f3 91 becomes 00 cd f3 91. Otherwise it returns the
	 * same array, not a copy, and an empty array throws on bHex[0].
	 */
	private static byte[] hex2bnBuffer(byte[] bHex)
	{
		byte[] o = null;
		if ((bHex[0] & 0xff) >= 0x80) // 首位大于等于128  cd f3 91 ...
		{
			o = new byte[bHex.length + 1];
			for(int i = 0; i < bHex.length; i ++)
			{
				o[i + 1] = bHex[i];
			}
			o[0] = 0x00;
		}
		else
		{
			o = bHex;
		}
		return o;
	}
	/**
	 * Undoes BigInteger.toByteArray sizing so the result is exactly exceptLen bytes. A longer
	 * buffer, such as a 33-byte array with a leading sign byte, drops byte 0 and keeps bytes 1 to
	 * 32. A shorter one, such as 31 bytes, is left-padded with one zero byte. An exact fit is
	 * returned as is.
	 */
	private static byte[] bnBuffer2Hex(byte[] buf, int exceptLen)
	{
		byte[] o = null;
		if (buf.length > exceptLen){
			o = new byte[exceptLen];
			for (int i = 0; i < exceptLen; i++){
				o[i] = buf[i + 1];
			}
		}else if (buf.length < exceptLen){
			o = new byte[exceptLen];
			for (int i = 0; i < buf.length; i++){
				o[exceptLen - buf.length + i] = buf[i];
			}
		}else{
			o = buf;
		}
		return o;
	}
	
	/**
	 * The input needs at least 97 bytes (1 + 32 + 32 + 32), because shorter input makes subByte
	 * throw. Byte 0 is skipped without being checked, and everything after byte 96 becomes the
	 * data field, so a 100-byte input yields 3 data bytes. The method returns null only if DER
	 * encoding throws IOException.
	 */
	public static byte[] toAns1EncodeWithSM2Cipher(byte[] sm2Cipher)
	{
		byte[] ret = null;
		
			///Asn1加密数据结构为：
			/// ASN1加密数据  ::=SEQUENCE ｛
			///    x ：BIGINTEGER,
			///    y ：BIGINTEGER,
			///    hash：OCTET STRING,
			///    data: OCTET STRING
			/// ｝
		try {		///sm2_cipher	:	1Byte 固定值0x4 + 32B x分量 + 32B Y分量 + 32字节hash + nByte数据
			///	sdfSm2EncBuffer:		32B x分量+32B Y分量十32字节Hash十nByte数据
			int idx = 1;
			// Offset 1 skips the leading point-format byte, and each field then advances idx by
			// 32.
			byte[] byte_x = hex2bnBuffer(subByte(sm2Cipher, idx, 32));
			DERInteger param_x = new DERInteger(new BigInteger(1, byte_x));
			idx += 32;
			byte[] byte_y = hex2bnBuffer(subByte(sm2Cipher, idx, 32));
			DERInteger param_y = new DERInteger(new BigInteger(1, byte_y));
			idx += 32;
			DEROctetString hash = new DEROctetString(subByte(sm2Cipher, idx, 32));
			idx += 32;
			DEROctetString c = new DEROctetString(subByte(sm2Cipher, idx, sm2Cipher.length - idx));
			
			ASN1Encodable[] sm2_cipher = { param_x, param_y, hash, c };
			DERSequence sm2CipherAsn1 = new DERSequence(sm2_cipher);
			ret = sm2CipherAsn1.getEncoded();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return ret;
	}

	/**
	 * Rebuilds 0x04 || x || y || hash || data from the DER sequence. The four elements must appear
	 * in this order with these ASN.1 types, or the casts throw ClassCastException. Hash and data
	 * keep whatever length the encoding carried.
	 */
	public static byte[] toAsn1DecodeWithSM2Cipher(byte[] asn1Sm2Cipher)
	{		
			///Asn1加密数据结构为：
			/// ASN1加密数据  ::=SEQUENCE ｛
			///    x ：BIGiINTEGER,
			///    y ：BIGINTEGER,
			///    hash：OCTET STRING,
			///    data： OCTET STRING,
			/// ｝
			ASN1Sequence sm2CipherAsn1 = ASN1Sequence.getInstance(asn1Sm2Cipher);
			ASN1Integer param_x = (ASN1Integer)sm2CipherAsn1.getObjectAt(0);
			ASN1Integer param_y = (ASN1Integer)sm2CipherAsn1.getObjectAt(1);
			ASN1OctetString param_hash = (ASN1OctetString)sm2CipherAsn1.getObjectAt(2);
			ASN1OctetString param_c = (ASN1OctetString)sm2CipherAsn1.getObjectAt(3);
			
			///sm2_cipher	:	1Byte 固定值0x4 + 32B x分量 + 32B Y分量 + 32字节hash + nByte数据
			byte[] ret = null;
			
			byte[] bX = param_x.getValue().toByteArray();
			byte[] bY = param_y.getValue().toByteArray();
			byte[] bHash = param_hash.getOctets();
			byte[] bC = param_c.getOctets();
			
			// toByteArray can give 33 bytes for a value with its top bit set, or fewer than 32
			// bytes for a small value, so both coordinates are normalised to 32 bytes.
			byte[] byte_x = bnBuffer2Hex (bX, K_SM2_MAX_XCOORDINATE_BYTES_LEN);
			byte[] byte_y = bnBuffer2Hex (bY, K_SM2_MAX_XCOORDINATE_BYTES_LEN);
			
			// With a 32-byte hash and n data bytes the total is 97 + n, which matches the layout
			// toAns1EncodeWithSM2Cipher accepts.
			int sum = 1 + byte_x.length + byte_y.length + bHash.length+ bC.length;
			ret = new byte[sum];
			//:	1Byte 固定值0x4 + 32B x分量 + 32B Y分量 + 32字节hash + nByte数据
			int idx = 1;
			ret[0] = 0x04;
			for (int i=0; i<byte_x.length; i++)
			{
				ret[idx+i] = byte_x[i];
			}
			idx += byte_x.length;
			for (int i=0; i<byte_y.length; i++)
			{
				ret[idx+i] = byte_y[i];
			}
			idx += byte_y.length;
			for (int i=0; i<bHash.length; i++)
			{
				ret[idx+i] = bHash[i];
			}
			idx += bHash.length;
			for (int i=0; i<bC.length; i++)
			{
				ret[idx+i] = bC[i];
			}
			
			return	ret;
	}

	/**
	 * Returns null for any input that is not exactly 64 bytes, or when encoding throws.
	 */
	public static byte[] toAsn1EncodeWithSM2Sign(byte[] bSign)
	{
		///	sm2Sign		:		32B r分量 + 32B s分量
		///	Asn1签名数据结构为：
		///	ASN1签名数据  ::=SEQUENCE ｛
		///    r ：BIGINTEGER,
		///    s ：BIGINTEGER
		///		｝
		byte[] ret = null;
		try {
			if (bSign.length == 64) {
				byte[] byte_r =  hex2bnBuffer(subByte (bSign, 0, 32));
				byte[] byte_s =  hex2bnBuffer(subByte (bSign, 32, 32));
				
				DERInteger param_r = new DERInteger(new BigInteger(1, byte_r));
				DERInteger param_s = new DERInteger(new BigInteger(1, byte_s));
				
				ASN1Encodable[] sm2_sign = { param_r, param_s };
				DERSequence sm2SignAsn1 = new DERSequence(sm2_sign);
				ret = sm2SignAsn1.getEncoded();
			}
		} catch (IOException e) {
			System.out.println(e.toString());
		}
		return	ret;
	}

	/**
	 * Output is always 64 bytes, r then s, each padded or trimmed to 32 bytes by bnBuffer2Hex
	 * whatever its DER length.
	 */
	public static byte[] toAsn1DecodeWithSM2Sign(byte[] bSign)
	{
		///	Asn1签名数据结构为：
		///	ASN1签名数据  ::=SEQUENCE ｛
		///    r ：BIGINTEGER,
		///    s ：BIGINTEGER
		///		｝
		///	sm2Sign		：	32B r分量 + 32B s分量
		ASN1Sequence sm2SignAsn1 = ASN1Sequence.getInstance(bSign);
		ASN1Integer param_r = (ASN1Integer)sm2SignAsn1.getObjectAt(0);
		ASN1Integer param_s = (ASN1Integer)sm2SignAsn1.getObjectAt(1);
		byte[] bR = bnBuffer2Hex(param_r.getValue().toByteArray(), K_SM2_MAX_XCOORDINATE_BYTES_LEN);
		byte[] bS = bnBuffer2Hex(param_s.getValue().toByteArray(), K_SM2_MAX_XCOORDINATE_BYTES_LEN);

		int sum = bR.length + bS.length;
		byte [] ret = new byte[sum];
		for (int i=0; i<bR.length; i++)
		{
			ret[i] = bR[i];
		}
		for (int i=0; i<bS.length; i++)
		{
			ret[bR.length+i] = bS[i];
		}

		return ret;
	}

	/**
	 * Accepts only a 65-byte key and returns prefix || key as 91 bytes; any other length gives
	 * null.
	 */
	public static byte[] toAsn1EncodeWithSM2Pubkey(byte[] bPubkey)
	{
		String szInfoData1 = "MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgA=";
		byte[] bData1 = Base64.decode(szInfoData1, Base64.NO_WRAP);
		byte[] o = null;
		if (bPubkey.length != 65){
			return o;
		}
		// This guards the fixed prefix, so the 26 + 65 array size below stays correct.
		if (bData1.length != 26){
			return o;
		}
		o = new byte[26 + 65];
		int idx = 0;
		for (int i = 0; i < bData1.length; i ++)
		{
			o[idx] = bData1[i];
			idx ++;
		}
		for (int i = 0; i < bPubkey.length; i ++)
		{
			o[idx + i] = bPubkey[i];
		}
		
		return  o;
	}

	/**
	 * Returns null if the X.509 factory cannot be created or the bytes do not parse. Parse
	 * exceptions are swallowed, so the caller only sees null.
	 */
	public static Certificate getCertFromBuffer(byte[] bCert)
	{
		Certificate oCert = null;
		CertificateFactory cf = null;
		
		try {
			cf = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream iData = null;
			try{
				iData = new ByteArrayInputStream(bCert);
				iData.close();
				try {
					oCert = cf.generateCertificate(iData);
				}
				catch(Exception e){
				}
			}
			catch(Exception e)
			{
				return null;
			}
			finally {
				if (iData != null){
					try {
						iData.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		catch(Exception e)
		{
			return null;
		}
		return oCert;
	}

	/**
	 * The cast assumes the "X.509" factory yields X509Certificate, and null passes straight
	 * through.
	 */
	public static X509Certificate getX509CertFromBuffer(byte[] bCert)
	{
        X509Certificate oCert = (X509Certificate) getCertFromBuffer(bCert);
		return oCert;
	}

	public static X509Certificate getX509CertFromBuffer(String sCert)
	{
        byte[] bCert = Base64.decode(sCert, Base64.NO_WRAP);
		return getX509CertFromBuffer(bCert);
	}

	/**
	 * Parses a PKCS7 certificate path and returns each certificate as Base64 DER text. It returns
	 * null when the path holds no certificates.
	 */
	public static List<String> getCertsFormCertChain(byte[] certchain) throws CertificateException
	{
		List<String> lst = null;
		ByteArrayInputStream bIn = new ByteArrayInputStream(certchain);
		CertificateFactory fact = CertificateFactory.getInstance("X.509");
		CertPath oCertPath = fact.generateCertPath(bIn, "PKCS7");
				
		@SuppressWarnings("unchecked")
		List<X509Certificate> certs =(List<X509Certificate>) oCertPath.getCertificates();
		if (certs.size() > 0){
			lst = new ArrayList<String>();
			lst.clear();
			int idx = 0;
			X509Certificate issueCert = certs.get(0);
			String strIssueCert = null;
			// When the first certificate's issuer DN equals its subject DN, it is treated as the
			// root and the list is reversed, so the root ends up last. Otherwise the parsed order
			// is kept. verifySM2Cert relies on this root-last order.
			if (issueCert.getIssuerDN().getName().equals(issueCert.getSubjectDN().getName()))
			{
				for (int i = certs.size() -1; i >= 0; i --){
					issueCert = certs.get(i);
					strIssueCert = new String(Base64.encode(issueCert.getEncoded(), Base64.NO_WRAP));
					lst.add(idx, strIssueCert);
					idx += 1;
				}
			}
			else
			{
				for (int i = 0; i < certs.size(); i ++)
				{
					issueCert = certs.get(i);	
					strIssueCert = new String(Base64.encode(issueCert.getEncoded(), Base64.NO_WRAP));
					lst.add(idx, strIssueCert);
					idx += 1;
				}
			}
		}
		
		return lst;
	}
	public static List<String> getCertsFormCertChain(String sCertchain) throws CertificateException
	{
        byte[] bCertchain = Base64.decode(sCertchain, Base64.NO_WRAP);
		return getCertsFormCertChain(bCertchain);
	}
	
	/**
	 * Returns the raw bits of the subject public key BIT STRING, which for an SM2 key here is
	 * expected to be 04 || x || y or just x || y.
	 */
	public static byte[] getPublicKeyFromCert(byte[] certData) throws Exception{
		ASN1Sequence certSeq = ASN1Sequence.getInstance(certData);
		X509CertificateStructure cert= new X509CertificateStructure(certSeq);
		SubjectPublicKeyInfo pukinfo = cert.getSubjectPublicKeyInfo();
		byte[] bPuk = pukinfo.getPublicKeyData().getBytes();
		return bPuk;
	}
	
	/**
	 * Returns false on any exception, including malformed certificate or signature bytes, so a
	 * false result does not tell a bad signature from bad input.
	 */
	public static boolean verifySm2SignByCert(byte[] msg, byte[] signData, byte[] cert){
		try {
			SM2 sm2 = new SM2();
			byte[] certPK = getPublicKeyFromCert(cert);
			// A key longer than 64 bytes has its first byte dropped. A key shorter than 64 bytes
			// makes subByte throw, which ends in false.
			if (certPK.length > 64){
				certPK = sm2.subByte(certPK, 1, 64);		//去掉04之后的公钥分量
			}else{
				certPK = sm2.subByte(certPK, 0, 64);
			}
			byte[] pkX = sm2.subByte(certPK, 0, 32);
			byte[] pkY = sm2.subByte(certPK, 32, 32);
			BigInteger biX = new BigInteger(1,pkX);
			BigInteger biY = new BigInteger(1,pkY);
			ECFieldElement x = new ECFieldElement.Fp(SM2.ecc_p, biX);
			ECFieldElement y = new ECFieldElement.Fp(SM2.ecc_p, biY);
			ECPoint userKey = new ECPoint.Fp(SM2.ecc_curve, x, y);

			SM3Digest sm3 = new SM3Digest();
			
			// e = SM3(Z || msg), where Z binds the fixed user ID and the signer's public key.
			byte[] z = sm2.Sm2GetZ("1234567812345678".getBytes(), userKey);
			sm3.update(z, 0, z.length);
			byte[] p = msg;
			sm3.update(p,0,p.length);
			
			byte[] md = new byte[32];
			sm3.doFinal(md, 0);
			
			ASN1Sequence sm2SignAsn1 = ASN1Sequence.getInstance(signData);
			ASN1Integer param_r = (ASN1Integer) sm2SignAsn1.getObjectAt(0);
			ASN1Integer param_s = (ASN1Integer) sm2SignAsn1.getObjectAt(1);
			BigInteger r = param_r.getPositiveValue();
			BigInteger s = param_s.getPositiveValue();
			
			BigInteger e = new BigInteger(1, md);
			// t = (r + s) mod n must be non-zero, otherwise the point sum below would not depend
			// on the public key.
			BigInteger t = r.add(s).mod(SM2.ecc_n);
			if (t.equals(BigInteger.ZERO))
			{
				return false;
			}

			// The signature is accepted only when r equals (e + x1) mod n, with x1 the
			// x-coordinate of sG + tP.
			ECPoint x1y1 = SM2.ecc_point_g.multiply(s);
			ECPoint x1y11 = x1y1.add(userKey.multiply(t));
			BigInteger R = e.add(x1y11.getX().toBigInteger()).mod(
					SM2.ecc_n);
			
			return r.equals(R);
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean verifySm2SignByCert(byte[] msg, byte[] signData, String cert){
		byte[] bCert = Base64.decode(cert, Base64.NO_WRAP);
		return verifySm2SignByCert(msg, signData, bCert);
	}
	
	  public static final int SE_ECC_ERROR_CERT_EXPIRED = -2113601453; ///<证书过期    CERT_E_EXPIRED
	  public static final int SE_ECC_ERROR_INVALID_CERT = -2113601527; ///<非法证书    TRUST_E_FAIL
	  public static final int SE_ECC_ERROR_INVALID_SPC = -2113601507; ///<非法的证书类型
	  public static final int SE_ECC_ERROR_VERIFY_CERT_CHAIN = -2113601410; ///<验证证书链失败
	  public static final int SE_ECC_ERROR_VERIFY_SIGN = -2113601525; ///<验证签名值失败

	
	/**
	 * oCert's signature is checked against lst[0]'s key. Then each lst[i]'s own signature is
	 * checked against lst[i+1]'s key. Finally the last (root) certificate must verify against
	 * itself. The method returns 0 only if every step passes. An empty list leaves the error code
	 * in place.
	 */
	public static int verifySM2Cert(X509Certificate oCert, byte[] bCertChain){
		int retcode = SE_ECC_ERROR_VERIFY_CERT_CHAIN;

		try {
			// Validity is checked first, so an expired certificate reports the expired code even
			// when its chain would verify.
			oCert.checkValidity();

			byte[] msg = oCert.getTBSCertificate();
			byte[] signData = oCert.getSignature();
			List<String> lst = getCertsFormCertChain(bCertChain);
			int i = 0;
			String strIssueCert = null;
			for (i=0; i<lst.size(); i++){
				strIssueCert = lst.get(i);
				if (verifySm2SignByCert(msg, signData, strIssueCert)==false){
					retcode = SE_ECC_ERROR_VERIFY_CERT_CHAIN;
					break;		//fail
				}else{
					retcode = 0;		//success
					// The issuer just used becomes the next subject, so the following iteration
					// verifies its signature with the next certificate up the chain.
					X509Certificate xx = getX509CertFromBuffer(Base64.decode(strIssueCert, Base64.NO_WRAP));
					msg = xx.getTBSCertificate();
					signData = xx.getSignature();
				}
			}
			// i equals the list size only when the loop ran to the end without a break.
			if (retcode==0 && i==lst.size()){
				strIssueCert = lst.get(lst.size()-1);
				X509Certificate xx = getX509CertFromBuffer(Base64.decode(strIssueCert, Base64.NO_WRAP));
				msg = xx.getTBSCertificate();
				signData = xx.getSignature();
				if (verifySm2SignByCert(msg, signData, strIssueCert) == true){
					retcode = 0;			//success
				}else{
					retcode = SE_ECC_ERROR_VERIFY_CERT_CHAIN; 	//fail
				}
			}
		}catch(CertificateExpiredException e){
			retcode = SE_ECC_ERROR_CERT_EXPIRED;
		}catch(CertificateNotYetValidException | CertificateEncodingException e){
			retcode = SE_ECC_ERROR_INVALID_CERT;
		}catch(CertificateException e){
			retcode = SE_ECC_ERROR_INVALID_SPC;
		}
		
		return retcode;
	}
	
	/**
	 * An unparsable certificate returns the invalid-certificate code before the chain is decoded.
	 */
	public static int verifySM2Cert(String cert, String certchain){
		X509Certificate oCert = getX509CertFromBuffer(Base64.decode(cert, Base64.NO_WRAP));
		if (oCert == null){
			return SE_ECC_ERROR_INVALID_CERT;
		}
		byte[] bCertChain = Base64.decode(certchain, Base64.NO_WRAP);
		return verifySM2Cert(oCert, bCertChain);
	}

    public static final int SYM_SM1 = 202;
    public static final int SYM_SM4 = 203;
	/**
	 * Assumes at least one recipient and takes element 3 of the first recipient as the encrypted
	 * symmetric key. The casts throw if the structure uses other ASN.1 classes, and retcode is set
	 * to 0 only when parsing finishes.
	 */
	static public shcaP7structure parseSM2Enveloper_P7 (byte[] p7data)
	{
		shcaP7structure r = new shcaP7structure();
		EnvelopedData parseEnvelope = null;

		ContentInfo contentinfo = ContentInfo.getInstance(ASN1Sequence.getInstance(p7data));
        parseEnvelope = new EnvelopedData((ASN1Sequence) contentinfo.getContent());

		DERSet recipientInfos = (DERSet) parseEnvelope.getRecipientInfos();
		DERSequence recipientInfo = (DERSequence) recipientInfos.getObjectAt (0);
		DEROctetString keyencrypt = (DEROctetString)recipientInfo.getObjectAt (3);
		byte[] tempbnkey = keyencrypt.getOctets();
	    
		r.symkeyCipher = tempbnkey;
		EncryptedContentInfo encryptInfo = parseEnvelope.getEncryptedContentInfo();
		DEROctetString encrypte1 = (DEROctetString)encryptInfo.getEncryptedContent();
		r.cipherText = encrypte1.getOctets();
		r.retcode = 0;
		return r;
	}
}
