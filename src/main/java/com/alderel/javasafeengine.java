/*
 * Wraps the Java security APIs for an Android app. It loads key stores and certificates, signs and
 * verifies data, hashes, and encrypts with symmetric and RSA ciphers. It builds and parses PKCS7
 * enveloped data and reads certificate extensions, with an HTTP lookup as a fallback. It validates
 * certificate chains and can follow up with a CRL or OCSP status check. Most methods catch every
 * exception, print it, and return null, false or -1, so callers must test results rather than
 * expect exceptions. Shared state is small: gCtx supplies the cache directory for CRL files,
 * gCrlCheckMode picks the revocation check verifyCert runs afterwards, and gSymEncAlgoId is
 * stamped into envelopes.
 */
package com.alderel;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alderel.sm2utils.JSm2Utils;
import com.alderel.sm2utils.SM4;
import com.alderel.sm2utils.shcaP7structure;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.DERInteger;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERObjectIdentifier;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.cms.EncryptedContentInfo;
import org.spongycastle.asn1.cms.EnvelopedData;
import org.spongycastle.asn1.pkcs.ContentInfo;
import org.spongycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.CRLDistPoint;
import org.spongycastle.asn1.x509.DistributionPoint;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.X509CertificateStructure;
import org.spongycastle.asn1.x509.X509Extension;
import org.spongycastle.asn1.x509.X509Extensions;
import org.spongycastle.asn1.x509.X509Name;
import org.spongycastle.util.encoders.Base64;

public class javasafeengine {

	/**
	 * SM4 对称加密算法标识
	 */
	public static final int K_SYM_SM4_ALGOID = 0x0B;

	/**
	 * Buffer size of 1 MiB for reading files in the streaming encrypt, decrypt and verifySign
	 * overloads.
	 */
	private int block = 1024 * 1024;
	private Context gCtx = null;
	/**
	 * verifyCert reads this mode: 1 adds a CRL check using gCtx, 4 adds an OCSP check, and any
	 * other value adds no revocation check.
	 */
	private int gCrlCheckMode = 0;
	/**
	 * Copied into shcaP7structure.symAlgoID by generateKeyWithEPK_RSA; encodeEnveloper returns
	 * null unless the value equals K_SYM_SM4_ALGOID.
	 */
	private int gSymEncAlgoId = K_SYM_SM4_ALGOID;

	public javasafeengine() {
		gCtx = null;
		gCrlCheckMode = 0;
		gSymEncAlgoId = K_SYM_SM4_ALGOID;
	}
	
	/**
	 * Resets gCrlCheckMode to 0, so setCheckMode must be called after setContext, not before.
	 */
	public void setContext(Context ctx) {
		gCtx = ctx;
		gCrlCheckMode = 0;
	}

	public void setCheckMode(int checkMode) {
		gCrlCheckMode = checkMode;
	}
	
	public int getCheckMode() {
		return gCrlCheckMode;
	}

	public void setSymEncAlgoId(int symEncAlgoId) {
		gSymEncAlgoId = symEncAlgoId;
	}

	public int getSymEncAlgoId() {
		return gSymEncAlgoId;
	}

	/**
	 * The 64-character Base64 alphabet, indexed by 6-bit value.
	 */
	private static char[] map1 = new char[64];

	static {
		// Fills indexes 0-25 with A-Z, 26-51 with a-z, 52-61 with 0-9, then 62 with '+' and 63
		// with '/'.
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			map1[i++] = c;
		for (char c = 'a'; c <= 'z'; c++)
			map1[i++] = c;
		for (char c = '0'; c <= '9'; c++)
			map1[i++] = c;
		map1[i++] = '+';
		map1[i++] = '/';
	}

	/**
	 * Reverse lookup over 7-bit ASCII: map2[c] is the 6-bit value of alphabet character c, or -1
	 * for any other character.
	 */
	private static byte[] map2 = new byte[128];
	static {
		for (int i = 0; i < map2.length; i++)
			map2[i] = -1;
		// For example, map1[0] is 'A', so map2['A'] becomes 0.
		for (int i = 0; i < 64; i++)
			map2[map1[i]] = (byte) i;
	}

	/***************************************************************************
	 * 内部错误信息打印
	 * 
	 * @param sInfo
	 * @param e
	 **************************************************************************/
	private void printErr(String sInfo, Exception e) {
		// With a null sInfo, println receives a null String and prints the text "null". A blank
		// stdout line then follows every report.
		String sErr = null;
		if (null != sInfo) {
			sErr = sInfo;
		}
		System.err.println(sErr);
		if (null != e) {
			e.printStackTrace();
		}
		System.out.println();
	}

	/***************************************************************************
	 * 获取证书存储设备：内存存储时用
	 * 
	 * @param sStoreType
	 * @param sProviderName
	 * @param sStroeStream
	 * @param sStorePin
	 * @return
	 **************************************************************************/
	public KeyStore getKeyStore(String sStoreType, String sProviderName,
			InputStream sStroeStream, java.lang.String sStorePin) {
		KeyStore oKeyStoreToken = null;

		try {
			// PKCS12 is requested without a provider, so sProviderName matters only for the other
			// store types.
			if (sStoreType.equals("PKCS12")) {
				oKeyStoreToken = KeyStore.getInstance("PKCS12");
			} else {
				oKeyStoreToken = KeyStore.getInstance(sStoreType, sProviderName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			printErr("getKeyStore error:", e);
		}
		// If getInstance failed above, the reference is null and this load throws; the exception
		// is caught and printed, and null is returned. A failed load still returns the unloaded
		// store object.
		try {
			oKeyStoreToken.load(sStroeStream, sStorePin.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			printErr("getKeyStore load error:", e);
		}
		return oKeyStoreToken;
	}

	/***************************************************************************
	 * 获取存储设备 存储名称：文件路径（相对路径/绝对路径，注意：外部调用不能使用相对路径），内存时为空或none
	 * @param sStoreType 存储类型（JKS,PKCS12等）
	 * @param sProviderName 提供方名（PKCS12可不传值）
	 * @param sStoreName 存储名称：文件路径（相对路径/绝对路径，注意：外部调用不能使用相对路径），内存时为空或none
	 * @param sStorePin 证书密码
	 * @return
	 **************************************************************************/
	public KeyStore getKeyStore(String sStoreType, String sProviderName,
			String sStoreName, String sStorePin) {
		KeyStore oKeyStoreToken = null;
		try {
			if (sStoreType.equals("PKCS12")) {
				oKeyStoreToken = KeyStore.getInstance("PKCS12");
			} else {
				oKeyStoreToken = KeyStore
						.getInstance(sStoreType, sProviderName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			printErr("getKeyStore error:", e);
		}
		try {
			// A null, empty or "none" (any case) name creates an empty in-memory store through
			// load(null, pin); any other value is opened as a file path.
			if (sStoreName == null || sStoreName.equalsIgnoreCase("")
					|| sStoreName.equalsIgnoreCase("NONE")) {
				oKeyStoreToken.load(null, sStorePin.toCharArray());
			} else {
				// The stream is closed in the finally block, whether or not load succeeds.
				FileInputStream fis = new FileInputStream(sStoreName);
				try {
					oKeyStoreToken.load(fis, sStorePin.toCharArray());
				} finally {
					fis.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			printErr("getKeyStore load error:", e);
		}
		return oKeyStoreToken;
	}
	
	/***************************************************************************
	 * 获取别名 
	 * 
	 * @param oStore
	 * @return
	 **************************************************************************/
	public Enumeration<?> getAliasEnum(KeyStore oStore) {
		Enumeration<?> eNum = null;
		try {
			eNum = oStore.aliases();
		} catch (Exception e) {
			printErr("getAliasEnum error:", e);
		}
		return eNum;
	}

	/***************************************************************************
	 * 获取证书
	 * 
	 * @param oStore
	 * @param sAlias
	 * @param sPin
	 * @return
	 **************************************************************************/
	public Certificate getCertFromStore(KeyStore oStore, String sAlias,
			String sPin) {
		Certificate oCert = null;

		boolean isCertEntry;
		try {
			isCertEntry = oStore.isCertificateEntry(sAlias);
		} catch (Exception e) {
			printErr("getCertFromStore isCertificateEntry error:", e);
			return null;
		}
		// Trusted-certificate entries are read through getEntry. A password-less read is tried
		// first, and sPin is used only if that throws.
		if (isCertEntry) {
			KeyStore.TrustedCertificateEntry oEntry;
			try {
				oEntry = (KeyStore.TrustedCertificateEntry) oStore.getEntry(
						sAlias, null);
			} catch (Exception e1) {
				// If the second getEntry also throws, the method returns null without falling back
				// to getCertificate.
				try {
					oEntry = (KeyStore.TrustedCertificateEntry) oStore
							.getEntry(sAlias,
									new KeyStore.PasswordProtection(sPin
											.toCharArray()));
				} catch (Exception e) {
					printErr("getCertFromStore certificate entry error:", e);
					return null;
				}
			}
			oCert = (Certificate) oEntry.getTrustedCertificate();
		} else {
			// Key entries and unknown aliases go through getCertificate, which yields null when
			// nothing matches.
			try {
				oCert = oStore.getCertificate(sAlias);
			} catch (Exception e) {
				printErr("getCertFromStore error:", e);
			}
		}
		return oCert;
	}

	/***************************************************************************
	 * 通过证书数据获取证书
	 * 
	 * @param bCert
	 * @return
	 **************************************************************************/
	public Certificate getCertFromBuffer(byte[] bCert) {
		Certificate oCert = null;

		CertificateFactory cf;
		try {
			cf = CertificateFactory.getInstance("X.509");
		} catch (Exception e) {
			printErr("getCertFromBuffer getInstance error:", e);
			return null;
		}

		ByteArrayInputStream iData;
		try {
			// A null bCert makes the stream constructor throw, so the method returns null here
			// instead of failing in the factory.
			iData = new ByteArrayInputStream(bCert);
		} catch (Exception e) {
			printErr("getCertFromBuffer create ByteArrayInputStream error:", e);
			return null;
		}

		try {
			oCert = cf.generateCertificate(iData);
		} catch (Exception e) {
			printErr("getCertFromBuffer generate certificate error:", e);
		}

		return oCert;
	}

	/***************************************************************************
	 * 获取私钥
	 * 
	 * @param oStore
	 * @param sAlias
	 * @param sKeyPin
	 * @return
	 **************************************************************************/
	public Key getPrivateKeyFromStore(KeyStore oStore, String sAlias,
			String sKeyPin) {
		Key oKey = null;
		try {
			oKey = oStore.getKey(sAlias, sKeyPin.toCharArray());
		} catch (Exception e) {
			printErr("getPrivateKeyFromStore error:", e);
		}
		return oKey;
	}

	/***************************************************************************
	 * 获取公钥
	 * 
	 * @param oStore
	 * @param sAlias
	 * @return
	 **************************************************************************/
	public Key getPublicKeyFromStore(KeyStore oStore, String sAlias) {
		Key oKey = null;

		try {
			// An alias with no certificate makes getCertificate return null; the chained call then
			// throws, and the method returns null.
			oKey = oStore.getCertificate(sAlias).getPublicKey();
		} catch (Exception e) {
			printErr("getPublicKeyFromStore error:", e);
		}

		return oKey;
	}

	/***************************************************************************
	 * 数据签名
	 * 
	 * @param bData
	 * @param oPrivateKey
	 *            私钥信息
	 * @param sAlg
	 *            签名算法
	 * @param sProviderName
	 *            提供方名称
	 * @return
	 **************************************************************************/
	public byte[] sign(byte[] bData, PrivateKey oPrivateKey, String sAlg,
			String sProviderName) {
		Signature oSig = null;
		byte[] bSign = null;

		// Every step returns null on failure, so a non-null result is the complete raw signature
		// for sAlg.
		try {
			oSig = Signature.getInstance(sAlg);
		} catch (Exception e) {
			printErr("sign getInstance error:", e);
		}
		if (null == oSig) {
			System.out.println("no signature found in sign.");
			return null;
		}

		try {
			oSig.initSign(oPrivateKey);
		} catch (Exception e) {
			printErr("sign initSign error:", e);
			return null;
		}

		try {
			oSig.update(bData);
		} catch (Exception e) {
			printErr("sign update error:", e);
			return null;
		}

		try {
			bSign = oSig.sign();
		} catch (Exception e) {
			printErr("sign sign error:", e);
		}

		return bSign;
	}
	
	/***************************************************************************
	 * 数据签名
	 * 
	 * @param bData
	 *            要签名的数据
	 * @param keyName
	 *            随机数算法名称
	 * @param sAlg
	 *            签名算法
	 * @param sProviderName
	 *            提供方名称
	 * @return
	 **************************************************************************/
	@SuppressLint("TrulyRandom")
	public byte[] sign(byte[] bData, String  keyName, String sAlg,
			String sProviderName) {
		Signature oSig = null;
		byte[] bSign = null;

		try {
			oSig = Signature.getInstance(sAlg);
		} catch (Exception e) {
			printErr("sign getInstance error:", e);
		}
		if (null == oSig) {
			System.out.println("no signature found in sign.");
			return null;
		}
		
		// Signs with the private half of a fresh 1024-bit RSA pair drawn from the SecureRandom
		// named keyName under sProviderName. Only the signature is returned, not the public key.
		try{
			SecureRandom secureRandom = SecureRandom.getInstance(keyName, sProviderName);
			KeyPairGenerator pg = KeyPairGenerator.getInstance("RSA",sProviderName);
		    pg.initialize(1024, secureRandom);
		    KeyPair kr = pg.genKeyPair();
		    oSig.initSign(kr.getPrivate());
		}catch(Exception e){
			printErr("sign initSign error:", e);
			return null;
		}

		try {
			oSig.update(bData);
		} catch (Exception e) {
			printErr("sign update error:", e);
			return null;
		}

		try {
			bSign = oSig.sign();
		} catch (Exception e) {
			printErr("sign sign error:", e);
		}

		return bSign;
	}

	/***************************************************************************
	 * 数据签名
	 * 
	 * @param oStore
	 *            证书存储设备
	 * @param sAlias
	 *            别名
	 * @param sKeyPin
	 *            私钥证书密码
	 * @return
	 **************************************************************************/
	public byte[] sign(byte[] bData, KeyStore oStore, String sAlias,
			String sKeyPin, String sAlg, String sProviderName) {
		// The cast runs outside any try, so a stored key that is not a PrivateKey throws
		// ClassCastException to the caller instead of returning null.
		PrivateKey oPrivateKey = (PrivateKey) getPrivateKeyFromStore(oStore,
				sAlias, sKeyPin);
		if (null == oPrivateKey) {
			printErr("sign get private key from store error:", null);
			return null;
		}

		return sign(bData, oPrivateKey, sAlg, sProviderName);
	}

	/***************************************************************************
	 * 验证签名
	 * 
	 * @param bData
	 * @param bSign
	 * @param sAlg
	 * @param oCert
	 * @return
	 **************************************************************************/
	public boolean verifySign(byte[] bData, byte[] bSign, String sAlg,
			Certificate oCert, String sProviderName) {
		Signature oSig;
		boolean bRet = false;

		try {
			oSig = Signature.getInstance(sAlg);
		} catch (Exception e) {
			printErr("verifySign getInstance error:", e);
			return false;
		}
		try {
			// Passing a Certificate makes initVerify use its public key. Per the JCA contract, it
			// also rejects an X.509 certificate whose critical key-usage extension forbids
			// signing.
			oSig.initVerify(oCert);
		} catch (Exception e) {
			printErr("verifySign initVerify error:", e);
			return false;
		}
		try {
			oSig.update(bData);
		} catch (Exception e) {
			printErr("verifySign update error:", e);
			return false;
		}
		try {
			bRet = oSig.verify(bSign);
		} catch (Exception e) {
			printErr("verifySign verify error:", e);
		}
		return bRet;
	}
	
	/***************************************************************************
	 * 验证签名
	 * 
	 * @param bData
	 * @param bSign
	 * @param sAlg
	 * @param bCert
	 * @return
	 **************************************************************************/
	public boolean verifySign(byte[] bData, byte[] bSign, String sAlg,
			byte[] bCert, String sProviderName) {
		boolean ret = false;

		Certificate oCert = getCertFromBuffer(bCert);
		if (null == oCert) {
			printErr("verifySign getCertFromBuffer error:", null);
			return ret;
		}
		return verifySign(bData, bSign, sAlg, oCert, sProviderName);
	}

	/**
	 * Strips one DER tag-length header and returns the content bytes. Example: 04 03 AA BB CC
	 * yields AA BB CC.
	 */
	private byte[] getExtContent(byte[] bExt) {
		int i;
		int iLen = 0;
		int iOffset = 0;
		// A length byte below 0x80 is the length itself. Otherwise its low 7 bits give how many
		// following bytes hold the length, big-endian.
		int iByte = bExt[1] & 0xFF;
		if (iByte < 0x80) {
			iLen = iByte;
			iByte = 0;
		} else {
			// Long form example: 04 81 C8 ... gives iByte 1 and iLen 0xC8 (200), so the content
			// starts at offset 3.
			iByte -= 0x80;
			for (i = 0;i < iByte;i++) {
				iLen <<= 8;
				iLen += bExt[i+2] & 0xFF;
			}
		}
		// The 2 covers the tag byte and the first length byte; iByte now indexes the first content
		// byte.
		iByte += 2;
		byte[] bRet = new byte[iLen];
		for (i = 0;i < iLen;i++)
			bRet[i] = bExt[iByte + i];
		return bRet;
	}

	private byte[] getAlderelCertInfo(String sOid, 
			X509Certificate oCert) {
		byte[] bRetExt;
		byte[] bDerExt;
		try {
			// The container extension is always read from the fixed prefix OID; sOid is looked up
			// inside it below.
			bDerExt = oCert.getExtensionValue("1.2.156.1.8888");
		} catch (Exception e) {
			printErr("getAlderelCertInfo getExtensionvalue error:", e);
			return null;
		}

		ByteArrayInputStream bIn;
		try {
			// getExtensionValue returns the value wrapped in an OCTET STRING, so one strip leaves
			// the DER of the inner extension list.
			bDerExt = getExtContent(bDerExt);
			bIn = new ByteArrayInputStream(bDerExt);
		} catch (Exception e) {
			printErr("getAlderelCertInfo ByteArrayInputStream error:", e);
			return null;
		}

		ASN1InputStream aIn;
		try {
			aIn = new ASN1InputStream(bIn);
		} catch (Exception e) {
			printErr("getAlderelCertInfo create ASN1InputStream error:", e);
			return null;
		}		

		ASN1Sequence seq;
		try {
			// The inner bytes must be a SEQUENCE of extensions; any other type fails the cast and
			// returns null.
			seq = (ASN1Sequence)aIn.readObject();
		} catch (Exception e) {
			printErr("getAlderelCertInfo readObject error:", e);
			return null;
		}		

		X509Extensions oExts;
		try {
			oExts = new X509Extensions(seq);
		} catch (Exception e) {
			printErr("getAlderelCertInfo create X509Extension error:", e);
			return null;
		}
		
		DERObjectIdentifier oid;
		try {
			oid = new DERObjectIdentifier(sOid);
		} catch (Exception e) {
			printErr("getAlderelCertInfo create DERObjectIdentifier error:", e);
			return null;
		}
		
		X509Extension oExt;
		try {
			// The inner extension is looked up by sOid. An absent OID yields null, and getValue
			// below then throws, so the method returns null.
			oExt = oExts.getExtension(oid);
		} catch (Exception e) {
			printErr("getAlderelCertInfo getExtension error:", e);
			return null;
		}

		try {
			bRetExt = oExt.getValue().getOctets();
		} catch (Exception e) {
			printErr("getAlderelCertInfo getOctets error:", e);
			return null;
		}
		
		return bRetExt;
	}

	private byte[] getCertExtInfo1(String sOid, 
			X509Certificate oCert) {
		byte[] bRet;
		
		// OIDs under the container prefix are read from the nested list; any other OID is read
		// directly and stripped of its OCTET STRING wrapper.
		if (sOid.startsWith("1.2.156.1.8888")) {
			bRet = getAlderelCertInfo(sOid, oCert);
		} else {
			try {
				bRet = oCert.getExtensionValue(sOid);
			} catch (Exception e) {
				printErr("getCertExtInfo getExtensionvalue error:", e);
				return null;
			}
			try {
				bRet = getExtContent(bRet);
			} catch (Exception e) {
				printErr("getCertExtInfo getExtContent error:", e);
				return null;
			}
		}
	
		return bRet;			
	}

	/***************************************************************************
	 * 获取证书扩展信息
	 * 
	 * @param sOid
	 * @param oCert
	 * @return
	 **************************************************************************/
	public String getCertExtInfo(String sOid, X509Certificate oCert){
		String sInfo = null;
		byte[] bRet = null;
		
		// First attempt: nested lookup for prefixed OIDs; getCAGCertInfo decodes string-valued
		// extensions for all other OIDs.
		if (sOid.startsWith("1.2.156.1.8888")){
			bRet = getAlderelCertInfo(sOid, oCert);
		}else {
			bRet = getCAGCertInfo(sOid, oCert);
		}
		
		// On a miss, the certificate's flag extension decides which fallback runs.
		if (bRet == null) {
			bRet = getCAGCertInfo("1.2.156.112570.11.206", oCert);
			// The flag must decode to exactly the text "1"; an absent or different flag takes the
			// else-if chain below.
			if (((bRet != null) && ("1".equals(new String(bRet))))) {
				// With the flag set, this prefixed OID is answered from a direct extension with a
				// different OID.
				if ("1.2.156.1.8888.148".equals(sOid)) {
					bRet = getCAGCertInfo("1.2.156.10260.4.1.4", oCert);
				} else {
					// With the flag set, this OID gets no fallback at all.
					if ("1.2.156.10260.4.1.5".equals(sOid)) {
						return null;
					}
					String cagURL = null;
					InputStream propIn = null;
					try {
						 Properties prop = new Properties();
						 // The lookup URL comes from cagURL in a classpath resource. A missing
						 // resource or key leaves cagURL null, which skips the online lookup.
						 propIn = this.getClass().getClassLoader().getResourceAsStream("alderel.properties");
			             prop.load(propIn);
			             cagURL = prop.getProperty ("cagURL");
					} catch (Exception ex) {
						printErr("getCertExtInfo load properties error:", ex);
					} finally {
						try {
							if (propIn != null) {
								propIn.close();
							}
						} catch (IOException ex) {
						}
					}
					// Only a non-empty URL triggers the HTTP lookup; otherwise the result is null.
					if (!(cagURL == null || "".equals(cagURL))) {
						bRet = getCertInfoOnLine(sOid, oCert, cagURL);
					} else {
						bRet = null;
					}
				}
		  } else if ("1.2.156.10260.4.1.5".equals(sOid)) {
				// Without the flag, this OID falls back to the nested entry with the prefixed OID,
				// the reverse of the mapping above.
				bRet = getAlderelCertInfo("1.2.156.1.8888.148", oCert);
		  } else {
				bRet = null;
		  }
		}
		
		// A null result from every path returns null rather than an empty string.
		if(bRet!=null){
			sInfo = new String(bRet);
		}
		return sInfo;
	}
	
	/**
	 * Returns the text of a string-valued extension, or the raw inner DER when the value has
	 * another shape.
	 */
	private byte[] getCAGCertInfo(String sOid, X509Certificate oCert) {
		byte[] bRet = null;
		try {
			// An absent extension leaves bRet null; the next call then throws, and the catch-all
			// returns that null.
			bRet = oCert.getExtensionValue(sOid); //首先调取extensionvalue方法获取扩展的byte[]
			DEROctetString dRet = (DEROctetString) DEROctetString.fromByteArray(bRet);
			bRet = dRet.getOctets();//getOctets()方法返回的时extension中扩展的值
			ASN1Object aRet = ASN1Primitive.fromByteArray(bRet);
			// Types are matched by exact class name, so any other class, including other string or
			// tagged classes, leaves bRet as the raw inner encoding.
			String type = aRet.getClass().getName();//判断extension中逻辑结构
			if ("org.spongycastle.asn1.DERPrintableString".equals(type)) {
				DERPrintableString pntStr = (DERPrintableString) DERPrintableString.fromByteArray(bRet);
				bRet = pntStr.getString().getBytes();//获取extension中扩展的实际内容
			} else if ("org.spongycastle.asn1.DERTaggedObject".equals(type)) {
					//如果是这种类型的，需要再获取一次逻辑结构
					DERTaggedObject tobj = (DERTaggedObject) DERTaggedObject.fromByteArray(bRet);
					// Tags 0 and 2 must wrap a PrintableString and tag 1 a UTF8String; another tag
					// number keeps the raw inner bytes.
					int tagNo = tobj.getTagNo();
					switch (tagNo) {
					case 0:
					case 2:
						{
							DERPrintableString tagPntStr = (DERPrintableString) tobj.getObject();
							bRet = tagPntStr.getString().getBytes();
							break;
						}
					case 1:
						{
							DERUTF8String tagUTFStr = (DERUTF8String) tobj.getObject();
							bRet = tagUTFStr.getString().getBytes();
							break;
						}
					}
			}
		} catch (ClassCastException e) {
			// A tagged object holding a different string type fails its cast and yields null.
			// Other exceptions keep bRet as it stood when they were thrown.
			bRet = null;
		} catch (Exception e) {}
		return bRet;
	}
	
	/**
	 * Asks a remote service for an extension value, keyed by the value of a common extension in
	 * the certificate.
	 */
	private byte[] getCertInfoOnLine(String extOid, 
			X509Certificate oCert, String cagURL) {
		byte[] bRet = null;
		String commonOid = "1.2.156.112570.11.205";
		// Without the common extension's value there is nothing to send, so the method returns
		// null before any network call.
		byte[] gextVal = getCAGCertInfo(commonOid, oCert);
		
		InputStream inputStream = null;
		
		if (gextVal == null) return null;
		
		HttpClient client = new DefaultHttpClient();
		
		JSONObject requestMsg = new JSONObject();
		try {
			// The request JSON has two fields: gextval, the common extension as text, and extoid,
			// the wanted OID.
			requestMsg.put("gextval", new String(gextVal));
			requestMsg.put("extoid", extOid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String smsg = requestMsg.toString();
		List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
		// The JSON travels as one URL-encoded form field named smsg in a UTF-8 POST body.
		dataList.add(new BasicNameValuePair("smsg", smsg));

		ByteArrayOutputStream bytestream = null;
		try {
			HttpPost httpPost = new HttpPost(cagURL);
			//创建url编码对象
 			HttpEntity entity = new UrlEncodedFormEntity(dataList, "UTF-8");
			//设置请求参数
			httpPost.setEntity(entity);
			HttpResponse response = client.execute(httpPost);
			//response.entity获取服务器响应信息
			inputStream = response.getEntity().getContent();
			
			bytestream = new ByteArrayOutputStream();
			int ch;
			// The whole response body is buffered one byte at a time before parsing.
			while ((ch = inputStream.read()) != -1) {
				bytestream.write(ch);
			}
			bRet = bytestream.toByteArray();//服务器响应内容

			// The response must be a JSON array. The extval string of its first element is the
			// answer, and an empty array gives null.
			JSONArray resultMsg = new JSONArray(new String(bRet));
			if(resultMsg.length()>0){
				JSONObject resultJObj = resultMsg.getJSONObject(0);
				bRet = resultJObj.getString("extval").getBytes();
			}else{
				bRet = null;
			}
			
		} catch (Exception e) {
			// Any network, status or JSON failure returns null; nothing is printed.
			bRet = null;
		} finally {
			try {
				if (bytestream != null) {
					bytestream.close();
				}
			} catch (IOException ex) {
			}
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			}catch (IOException ex) {
			}
			// Shuts down the client's connection manager on every path. A new client is created
			// per call, so no connections are reused.
			client.getConnectionManager().shutdown();
		}

		return bRet;
	}
	
	/***************************************************************************
	 * 获取证书扩展信息
	 * 
	 * @param sOid
	 * @param bCert
	 * @return
	 **************************************************************************/
	public String getCertExtInfo(String sOid, byte[] bCert){
		// An unparseable certificate arrives as null. The lookups in getCertExtInfo catch the
		// resulting exceptions, so the result is null.
		X509Certificate oCert = (X509Certificate)getCertFromBuffer(bCert);
		
		return getCertExtInfo(sOid, oCert);
	}

	/***************************************************************************
	 * 获取数据摘要值
	 * 
	 * @param bData
	 * @param sAlg
	 * @param sProviderName
	 * @return
	 **************************************************************************/
	public byte[] digest(byte[] bData, String sAlg, String sProviderName)
	{
		MessageDigest md;
		
		try {
		    // Only the default providers are searched; sProviderName is not consulted.
		    md = MessageDigest.getInstance(sAlg);
		} catch (Exception e) {
			printErr("digest getInstance error:", e);
			return null;
		}
		
		try {
			byte[] bDgt = md.digest(bData);
			return bDgt;
		} catch (Exception e) {
			printErr("digest error:", e);			
			return null;
		}
	}	

	/***************************************************************************
	 * 生成随机数
	 * 
	 * @param iByteLen
	 * @param sAlg
	 * @param sProviderName
	 * @return
	 **************************************************************************/
	public byte[] random(int iByteLen, String sAlg, String sProviderName) {
		SecureRandom random;
		byte[] seed = null;

		try {
		    random = SecureRandom.getInstance(sAlg);
		} catch (Exception e) {
			printErr("randm getInstance error:", e);
			return null;
		}
		
		try {
	        // Bytes come from generateSeed, the algorithm's seed source, not from nextBytes. A
	        // negative length throws, and null is returned.
	        seed = random.generateSeed(iByteLen);
		} catch (Exception e) {
			printErr("random generateSeed error:", e);
		}
		return seed;
	}

	/***************************************************************************
	 * 生成数字信封结构：随机对称密钥用RSA证书公钥加密，数据用SM4加密
	 * 
	 * @param oridata 原文
	 * @param symAlgId
	 * @param certB64 RSA证书Base64
	 * @return
	 **************************************************************************/
	public shcaP7structure generateKeyWithEPK_RSA(byte[] oridata, int symAlgId, String certB64) {
		// Produces an envelope structure holding the cipher text, an RSA-encrypted 16-byte key and
		// the recipient certificate.
		shcaP7structure p7 = new shcaP7structure();
		// The 16-byte session key serves as both the plaintext for RSA and the SM4 key.
		byte[] bRan = random(16, "SHA1PRNG", "SUN");

		p7.cert = Base64.decode(certB64);
		Certificate oCert = getCertFromBuffer(p7.cert);
		p7.aymAlgoID = 0;
		PublicKey pbkey = oCert.getPublicKey();
		// The session key is RSA-encrypted with PKCS#1 v1.5 padding under the certificate's public
		// key; aymAlgoID 0 marks this RSA recipient for encodeEnveloper.
		p7.symkeyCipher = encryptByPublicKey(pbkey, bRan, "RSA/ECB/PKCS1Padding", "SunJCE");
		// symAlgoID is taken from gSymEncAlgoId, not from the symAlgId argument.
		p7.symAlgoID = gSymEncAlgoId;
		p7.cipherText = encrypt(oridata, bRan, "SM4", "AlderelJCE");
		p7.retcode = 0;
		return p7;
	}

	/***************************************************************************
	 * 将信封结构编码为PKCS7数字信封（仅支持SM4对称算法）
	 * 
	 * @param p7
	 * @return
	 **************************************************************************/
	public byte[] encodeEnveloper(shcaP7structure p7) {
		byte[] out = null;
		try {
			// Only SM4 content is encoded; any other symAlgoID returns null before the certificate
			// is parsed.
			if (p7.symAlgoID != K_SYM_SM4_ALGOID) {
				return null;
			}
			String sSymAlgOid = "1.2.156.10197.1.104";
			Certificate oCert = getCertFromBuffer(p7.cert);

			//RecipientInfo
			ASN1Encodable[] recipientInfo = new ASN1Encodable[4];
			recipientInfo[0] = new DERInteger(1);

			// The recipient is identified by the issuer name and serial number re-parsed from
			// p7.cert.
			ASN1InputStream asn1Input = new ASN1InputStream(new ByteArrayInputStream(oCert.getEncoded()));
			ASN1Primitive asn1X509 = asn1Input.readObject();
			X509CertificateStructure x509 = X509CertificateStructure.getInstance(asn1X509);
			ASN1Integer serialNumber = x509.getSerialNumber();
			X509Name nameDN = X509Name.getInstance(x509.getIssuer());
			IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(nameDN, serialNumber);
			recipientInfo[1] = issuer.toASN1Primitive();

			DERObjectIdentifier keyIdentifier;
			// aymAlgoID 0 selects the RSA-branch OIDs here and in the two blocks below; any other
			// value selects the alternative set.
			if (p7.aymAlgoID == 0) {
				keyIdentifier = new DERObjectIdentifier("1.2.840.113549.1.1.1");
			} else {
				keyIdentifier = new DERObjectIdentifier("1.2.156.10197.1.301.3");
			}
			recipientInfo[2] = new DERSequence(keyIdentifier);
			recipientInfo[3] = new DEROctetString(p7.symkeyCipher);
			// RecipientInfo is SEQUENCE{ version 1, IssuerAndSerialNumber, SEQUENCE{ key algorithm
			// OID }, OCTET STRING encrypted key }. decodeEnveloper reads the key from element
			// index 3.
			DERSequence recipientInfoSeq = new DERSequence(recipientInfo);
			DERSet recipientInfoSet = new DERSet(recipientInfoSeq);

			//EncryptedContentInfo
			ASN1ObjectIdentifier contentType;
			if (p7.aymAlgoID == 0) {
				contentType = new ASN1ObjectIdentifier("1.2.840.113549.1.7.1");
			} else {
				contentType = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");
			}
			ASN1Encodable[] algItems = new ASN1Encodable[2];
			algItems[0] = new DERObjectIdentifier(sSymAlgOid);
			algItems[1] = new DERNull();
			AlgorithmIdentifier encryptAlg = AlgorithmIdentifier.getInstance(new DERSequence(algItems));
			EncryptedContentInfo encryptedContent = new EncryptedContentInfo(contentType, encryptAlg,
					new DEROctetString(p7.cipherText));

			//EnvelopedData
			ASN1Encodable[] envelopedItems = {new DERInteger(0), recipientInfoSet, encryptedContent};
			// The SET of one RecipientInfo follows version 0, and the EncryptedContentInfo comes
			// last.
			DERSequence envelopedSeq = new DERSequence(envelopedItems);
			ASN1ObjectIdentifier envelopeIdentifier;
			if (p7.aymAlgoID == 0) {
				envelopeIdentifier = new ASN1ObjectIdentifier("1.2.840.113549.1.7.3");
			} else {
				envelopeIdentifier = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.3");
			}
			ContentInfo contentInfo = new ContentInfo(envelopeIdentifier, envelopedSeq);
			// Wrapping in DEROctetString and calling getOctets returns just the DER encoding of
			// contentInfo, without an OCTET STRING header.
			DEROctetString oSeq = new DEROctetString(contentInfo.toASN1Primitive());
			out = oSeq.getOctets();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	/***************************************************************************
	 * 使用RSA证书生成PKCS7数字信封
	 * 
	 * @param oridata 原文
	 * @param rsaCertB64 RSA证书Base64
	 * @return
	 **************************************************************************/
	public byte[] encodeEnveloper_P7(byte[] oridata, String rsaCertB64) {
		shcaP7structure p7 = generateKeyWithEPK_RSA(oridata, gSymEncAlgoId, rsaCertB64);
		return encodeEnveloper(p7);
	}

	/***************************************************************************
	 * 解PKCS7数字信封
	 * 
	 * @param p7data 数字信封
	 * @param inPrivateKey 私钥
	 * @return
	 **************************************************************************/
	public byte[] decodeEnveloper_P7(byte[] p7data, PrivateKey inPrivateKey) {
		byte[] origin = null;
		shcaP7structure p7 = decodeEnveloper(p7data);
		// An envelope whose content algorithm is not SM4 keeps the default symAlgoID and returns
		// null.
		if (p7.symAlgoID == K_SYM_SM4_ALGOID) {
			byte[] symKey = decryptByPrivateKey(inPrivateKey, p7.symkeyCipher, "RSA/ECB/PKCS1Padding", "SunJCE");
			origin = decrypt(p7.cipherText, symKey, "SM4", "AlderelJCE");
		}
		return origin;
	}

	public byte[] decodeEnveloper_P7(byte[] p7data, KeyStore oKeyStore, String sAlias, String sPin) {
		// A key that is not a PrivateKey makes the cast throw ClassCastException to the caller.
		PrivateKey inPrikey = (PrivateKey) getPrivateKeyFromStore(oKeyStore, sAlias, sPin);
		return decodeEnveloper_P7(p7data, inPrikey);
	}

	/***************************************************************************
	 * 解析PKCS7数字信封结构
	 * 
	 * @param p7data
	 * @return
	 **************************************************************************/
	public shcaP7structure decodeEnveloper(byte[] p7data) {
		shcaP7structure p7 = new shcaP7structure();
		try {
			ContentInfo contentInfo = ContentInfo.getInstance(ASN1Primitive.fromByteArray(p7data));
			ASN1ObjectIdentifier rsaEnvID = new ASN1ObjectIdentifier("1.2.840.113549.1.7.3");
			// Any content type other than the RSA envelope OID is recorded as aymAlgoID 1.
			if (contentInfo.getContentType().equals(rsaEnvID)) {
				p7.aymAlgoID = 0;
			} else {
				p7.aymAlgoID = 1;
			}

			EnvelopedData envelopedData = EnvelopedData.getInstance(contentInfo.getContent());
			ASN1Set recipientInfos = envelopedData.getRecipientInfos();
			// Only the first recipient is read, and its element 3 must be the encrypted key OCTET
			// STRING.
			ASN1OctetString encKey = (ASN1OctetString) ((ASN1Sequence) recipientInfos.getObjectAt(0)).getObjectAt(3);
			p7.symkeyCipher = encKey.getOctets();

			EncryptedContentInfo encryptedContent = envelopedData.getEncryptedContentInfo();
			AlgorithmIdentifier algID = encryptedContent.getContentEncryptionAlgorithm();
			ASN1ObjectIdentifier sm4ID = new ASN1ObjectIdentifier("1.2.156.10197.1.104");
			// symAlgoID is set only for SM4; for other algorithms it keeps the structure's
			// default.
			if (algID.getAlgorithm().equals(sm4ID)) {
				p7.symAlgoID = K_SYM_SM4_ALGOID;
			}
			ASN1OctetString encContent = encryptedContent.getEncryptedContent();
			p7.cipherText = encContent.getOctets();
		} catch (IOException e) {
			// Only IOException is caught, and a partly filled structure is returned. Cast or
			// structure errors propagate to the caller.
			e.printStackTrace();
		}
		return p7;
	}

	/***************************************************************************
	 * 对称加密
	 * 
	 * @param bData
	 * @param bKey
	 * @param sAlg
	 * @param sProviderName
	 * @return
	 **************************************************************************/
	public byte[] encrypt(byte[] bData, byte[] bKey, String sAlg, String sProviderName) {
		// Both names are compared ignoring case.
		if ("AlderelJCE".equalsIgnoreCase(sProviderName) && "SM4".equalsIgnoreCase(sAlg)) {
			SM4 sm4 = new SM4();
			// If padding returns null, control falls through to the JCE path with the same
			// algorithm name.
			byte[] padded = sm4.File_P5pad(bData, bData.length, 0);
			if (padded != null) {
				byte[] bCipher = new byte[padded.length];
				// The last argument is 1 here and 0 in decrypt. Output length equals the padded
				// length.
				int result = sm4.sms4(padded, padded.length, bKey, bCipher, 1);
				if (result != 0) {
					return null;
				}
				return bCipher;
			}
		}

		// In the JCE path, Cipher.getInstance receives only sAlg, so sProviderName does not choose
		// the provider.
		SecretKeySpec oKeySpec;
		try {
			oKeySpec = new SecretKeySpec(bKey, sAlg);
		} catch (Exception e) {
			printErr("encrypt create SecretKeySpec error:", e);
			return null;
		}

		Cipher cipher;
		try {
			cipher = Cipher.getInstance(sAlg);
		} catch (Exception e) {
			printErr("encrypt cipher getInstance error:", e);
			return null;
		}

		try {
			cipher.init(Cipher.ENCRYPT_MODE, oKeySpec);
		} catch (Exception e) {
			printErr("encrypt cipher init error:", e);
			return null;
		}

		try {
			byte[] bCipher = cipher.doFinal(bData);
			return bCipher;
		} catch (Exception e) {
			printErr("encrypt cipher doFinal error:", e);
			return null;
		}
	}

	/***************************************************************************
	 * 对称解密
	 * 
	 * @param bCipher
	 * @param bKey
	 * @param sAlg
	 * @param sProviderName
	 * @return
	 **************************************************************************/
	public byte[] decrypt(byte[] bCipher, byte[] bKey, String sAlg, String sProviderName) {
		if ("AlderelJCE".equalsIgnoreCase(sProviderName) && "SM4".equalsIgnoreCase(sAlg)) {
			SM4 sm4 = new SM4();
			byte[] tmp = new byte[bCipher.length];
			// The whole cipher text is processed in one call, so its length must suit the SM4
			// block routine. A non-zero result returns null.
			int result = sm4.sms4(bCipher, bCipher.length, bKey, tmp, 0);
			if (result != 0) {
				return null;
			}
			// The branch returns here even if unpadding fails, with no fallthrough to the JCE
			// path.
			byte[] bDecipher = sm4.File_P5unpad(tmp, tmp.length, 0);
			return bDecipher;
		}

		SecretKeySpec oKeySpec;
		try {
			oKeySpec = new SecretKeySpec(bKey, sAlg);
		} catch (Exception e) {
			printErr("decrypt create SecretKeySpec error:", e);
			return null;
		}

		Cipher cipher;
		try {
			cipher = Cipher.getInstance(sAlg);
		} catch (Exception e) {
			printErr("decrypt cipher getInstance error:", e);
			return null;
		}

		try {
			cipher.init(Cipher.DECRYPT_MODE, oKeySpec);
		} catch (Exception e) {
			printErr("decrypt cipher init error:", e);
			return null;
		}

		try {
			byte[] bDecipher = cipher.doFinal(bCipher);
			return bDecipher;
		} catch (Exception e) {
			printErr("decrypt cipher doFinal error:", e);
			return null;
		}
	}

	private String initLocalURL(String url) {
		return url;
	}
	
   /***************************************************************************
	* 检查证书状态
    * @param cert 要检查的证书
    * @param issuerCert 签发证书
    * @return
    * @throws Exception
	 **************************************************************************/
    private int verifyCertStateByOCSP(X509Certificate cert, X509Certificate issuerCert) throws Exception {
    	// The status code is returned unchanged; verifyCert uses it as its own result, where 0
    	// means success.
    	return shcaOcsp.check(cert, issuerCert);
    }
	
	/***************************************************************************
	 * 检查证书状态
	 * @param certB64 证书
	 * @param issuerCertB64 签发证书
	 * @return
	 * @throws Exception
	 **************************************************************************/
	private int verifyCertStateByOCSP(String certB64, String issuerCertB64) throws Exception {
		return shcaOcsp.check(certB64, issuerCertB64);
	}
	
	/***************************************************************************
	 * 从CRL文件中检查证书是否吊销
	 * @param oCert
	 * @param oCrl
	 * @return 未吊销时返回true
	 **************************************************************************/
	private boolean verifyIsRevokedByCrl(X509Certificate oCert, X509CRL oCrl) {
		boolean ret = false;
		boolean result = false;
		try {
			// An exception leaves ret false, so the result is then true.
			ret = oCrl.isRevoked(oCert);
		} catch (Exception e) {}
		if (!ret)
			result = true;
		return result;		
	}
	
	/***************************************************************************
	 * 读取SD卡的cache目录的文件
	 * @param filepath
	 * @return
	 **************************************************************************/
	private byte[] readCrlFormCacheFile(String filepath) {
		// Reads the whole file in 1 KiB chunks; a missing or unreadable file gives null.
		try {
			File file=new File(filepath);
			FileInputStream inStream = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while( (len=inStream.read(buffer)) != -1){
				bos.write(buffer, 0, len);
			}
			byte[] data = bos.toByteArray();
			bos.close();
			inStream.close();
			return data;
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
	}
	/***************************************************************************
	 * 写文件到SD卡
	 * @param filepath
	 * @param bCrl
	 **************************************************************************/
	private void writeCrl2CacheFile(String filepath,byte[] bCrl) {
		// Overwrites any existing file with bCrl; errors are printed and not reported to the
		// caller.
		try {
			System.out.println("writeFile="+filepath);
			File file=new File(filepath);
			System.out.println("checkFile is exist?");
			if (!file.exists()) {
				file.createNewFile();
			}
			//打开文件的输出流
			FileOutputStream outStream = new FileOutputStream(file);
			outStream.write(bCrl);
			outStream.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}		
	}
	
	/***************************************************************************
	 * CRL转换为X509CRL
	 * @param bCrl
	 * @return
	 **************************************************************************/
	private X509CRL getX509CRL(byte[] bCrl) {
		// Returns null when the bytes do not parse as an X.509 CRL.
		X509CRL oCRL = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream bIn =  new ByteArrayInputStream(bCrl);
			oCRL = (X509CRL) cf.generateCRL(bIn);
			return oCRL;
		} catch (Exception e) {
			System.out.println(e.toString());	
		}
		return oCRL;
	}

	/***************************************************************************
	 * 验证CRL有效性（须由签发者签名）
	 * @param oCert
	 * @param oIssuer
	 * @param bCrl
	 * @return
	 **************************************************************************/
	private boolean isValidCrlAndNotRevoked(X509Certificate oCert, X509Certificate oIssuer, byte[] bCrl) {
		boolean isOK = false;
		X509CRL oCRL = getX509CRL(bCrl);
		if (oCRL != null && isCrlSignedBy(oCRL, oIssuer)) {
			long lNow = (new java.util.Date()).getTime();
			// Both bounds are strict. A CRL without nextUpdate makes getNextUpdate return null, so
			// this line throws.
			if (lNow > oCRL.getThisUpdate().getTime() && lNow < oCRL.getNextUpdate().getTime()){
				isOK = !oCRL.isRevoked(oCert);
			}
		}
		return isOK;
	}

	/**
	 * False on any failure, including a null oIssuer, so a certificate whose issuer was not found
	 * in the chain fails the CRL check.
	 */
	private boolean isCrlSignedBy(X509CRL oCRL, X509Certificate oIssuer) {
		try {
			// CRLs signed with this signature OID are checked over their TBS bytes by JSm2Utils
			// using the issuer certificate; all others use the JCA verify with the issuer's public
			// key.
			if ("1.2.156.10197.1.501".equals(oCRL.getSigAlgOID())) {
				return JSm2Utils.verifySm2SignByCert(oCRL.getTBSCertList(), oCRL.getSignature(), oIssuer.getEncoded());
			}
			oCRL.verify(oIssuer.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the stream to its end, one byte per read call; the stream is left open.
	 */
	private static byte[] InputStreamToByte(
			InputStream is) throws IOException {
		int ch;
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}
	
	/**
	 * Downloads the CRL with a POST on a background thread and writes it to the cache file only on
	 * HTTP 200. The caller is not told when, or whether, it finishes.
	 */
	private void getCrlFromHttpAndCacheIt(Context myContext, final String crlUrl) {
		final Context myContext2 = myContext;
		Thread myHttp = new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(crlUrl);
				
				HttpResponse httpResponse = null;
				
				try {
					httpResponse = new DefaultHttpClient().execute(httpPost);
					if(httpResponse.getStatusLine().getStatusCode() == 200) {
						//成功返回
						byte[] bCrl = InputStreamToByte(httpResponse.getEntity().getContent());
						if(bCrl!=null)
						{
							String myCacheFile = getCrlCacheFilePathFormUrl(myContext2,crlUrl);
							writeCrl2CacheFile(myCacheFile,bCrl);
						}
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		});
		myHttp.start();
	}

	/**
	 * Returns the body of a GET, or null on any status other than 200 or on any error; the
	 * connection is disconnected either way.
	 */
	private byte[] getCrlFromHttp(String crlUrl) {
		byte[] bCrl = null;
		HttpURLConnection conn = null;
		try {
			System.out.println("crlUrl="+crlUrl);
			URL url = new URL(crlUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			if(conn.getResponseCode() == 200) {
				System.out.println("getStatusCode OK.");
				//成功返回
				InputStream is = conn.getInputStream();
				try {
					bCrl = InputStreamToByte(is);
				} finally {
					is.close();
				}
			} else {
				System.out.println("getStatusCode NG.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bCrl;
	}

	private String getCrlCacheFilePathFormUrl(Context myContext,String crlUrl) {
		String myCacheFile = null;
		String arr[];
		arr = crlUrl.split("/");
		if(arr.length>0) {
			// getExternalCacheDir can return null when external storage is unavailable, giving a
			// path that starts with "null/".
			myCacheFile = arr[arr.length-1];
			//生成本地缓存路径
			myCacheFile = myContext.getExternalCacheDir()+"/"+myCacheFile;
		}
		System.out.println("cachePath:"+myCacheFile);
		return myCacheFile;
	}
	
	private boolean verifyCrlFromLocal(Context myContext,String sCertB64,byte[] bChain){
		X509Certificate oCert = (X509Certificate)getCertFromBuffer(Base64.decode(sCertB64));
		return verifyCrlFromLocal(myContext, oCert, bChain);
	}

	/**
	 * Returns true only when a current CRL signed by the certificate's issuer does not list the
	 * certificate. The cached copy is tried before a download.
	 */
	private boolean verifyCrlFromLocal(Context myContext,X509Certificate oCert,byte[] bChain){
		X509Certificate oIssuer = null;
		try {
			// The issuer is taken from the PKCS7 chain by name. A parse failure leaves it null,
			// which makes every CRL fail isCrlSignedBy.
			oIssuer = getIssuerFromChain(oCert, CertificateFactory.getInstance("X.509")
					.generateCertPath(new ByteArrayInputStream(bChain), "PKCS7").getCertificates());
		} catch (Exception e) {}
		// Distribution-point URIs; null when the certificate has no CRL distribution point
		// extension or it fails to parse.
		String[]  crlUrlList = getCRLDPN(oCert);
		byte[] bCrl;
		boolean isOK = false;
		if(crlUrlList!=null) {
			String crlUrl = null;
			for(int i=0; i<crlUrlList.length;i++) {
				if(crlUrlList[i].indexOf("http://")>=0) {
					crlUrl = crlUrlList[i];
					break;
				}
			}
			if(crlUrl!=null) {
				String myCacheFile = getCrlCacheFilePathFormUrl(myContext,crlUrl);
				// A cached CRL that fails validation or lists the certificate does not end the
				// check; it triggers a fresh download.
				bCrl = readCrlFormCacheFile(myCacheFile);
				if(bCrl!=null) {
					isOK = isValidCrlAndNotRevoked(oCert,oIssuer,bCrl);
					if(isOK) {
						return true;
					}
				}
				// The downloaded CRL overwrites the cache before validation, and its verdict is
				// final. A failed download leaves isOK false.
				bCrl = getCrlFromHttp(crlUrl);
				if(bCrl!=null) {
					writeCrl2CacheFile(myCacheFile,bCrl);
					isOK = isValidCrlAndNotRevoked(oCert,oIssuer,bCrl);
					return isOK;
				}
			}
		}
		return isOK;
	}

	private int checkIsRevokeFromLocal(X509Certificate oCert) {
		int nRet = -1;
		String md5Path;
		String[]  crlUrlList = getCRLDPN(oCert);
		if(crlUrlList!=null) {
			System.out.println("cnt="+crlUrlList.length);
			String chkUrl = null;
			for(int i=0; i<crlUrlList.length;i++) {
				if(crlUrlList[i].indexOf("http://")>=0) {
					chkUrl = crlUrlList[i];
					break;
				}
			}
			if(chkUrl!=null) {
				md5Path = new String(Base64.encode(this.digest(chkUrl.getBytes(), "MD5", "")));
				System.out.println("md5Path:"+md5Path);
			}
		}else {
			System.out.println("crlUrlList is null.");
		}
		return nRet;
	}
	
	public void SetVerifyTimeout(int timeout){
		
		
	}
	
	/***************************************************************************
	 * 
	 * verifyCert
	 * @param oCert 要验证的证书
	 * @param bChain 证书链（pkcs7格式）
	 * @param iCfg
	 * @return 0 验证通过， -1 验证失败或未知错误
	 **************************************************************************/
	public int verifyCert(X509Certificate oCert, byte[] bChain, int iCfg) {
		int    nRet = -1;
		List<?> certs = null;
		
		// A chain that fails to parse leaves certs null. The RSA path then returns -1, while the
		// SM2 path still receives the raw bytes.
		try {
			ByteArrayInputStream bIn = new ByteArrayInputStream(bChain);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			CertPath oCertPath = cf.generateCertPath(bIn, "PKCS7");
			certs = oCertPath.getCertificates();
		} catch (Exception ex) {}
		
		// A null algorithm name or the SM2 signature OID routes to JSm2Utils with the undecoded
		// chain.
		if(oCert.getSigAlgName()==null){
			nRet = JSm2Utils.verifySM2Cert(oCert, bChain);
		}else if("1.2.156.10197.1.501".equalsIgnoreCase(oCert.getSigAlgName())){
			nRet = JSm2Utils.verifySM2Cert(oCert, bChain);
		}else if(oCert.getSigAlgName().indexOf("RSA")>0){
			nRet = verifyUserCert(oCert, certs, gCrlCheckMode);
			// verifyCertChain returns 1 for success; it is mapped to this method's 0.
			if (nRet == 1) nRet = 0;//验证成功
		}
		
		// Revocation runs only after the chain check succeeds. Mode 1 needs gCtx set through
		// setContext.
		if(gCrlCheckMode  == 1 && nRet == 0){
			boolean isOK = verifyCrlFromLocal(gCtx, oCert, bChain);
			nRet = isOK?0:-1;
		}else if(gCrlCheckMode==4&&nRet==0){
			// The OCSP result replaces nRet. If the call throws, nRet keeps the 0 from the chain
			// check.
			try {
				nRet = verifyCertStateByOCSP(oCert,getIssuerFromChain(oCert, certs));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (nRet);
	}
	
	/**
	 * Returns the first chain member whose subject equals oCert's issuer name, or null if there is
	 * none or certs is null.
	 */
	private X509Certificate getIssuerFromChain(X509Certificate oCert, List<?> certs) {
		if (certs != null) {
			for (Object o : certs) {
				X509Certificate oIssuer = (X509Certificate) o;
				if (oIssuer.getSubjectX500Principal().equals(oCert.getIssuerX500Principal())) {
					return oIssuer;
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * verifyCert
	 * @param sCert 证书Base64
	 * @param sCertChain 证书链（pkcs7格式）base64
	 * @param iCfg
	 * @return 0 验证通过， -1 验证失败或未知错误
	 */
	public int verifyCert(String sCert, String sCertChain, int iCfg) {
		// The certificate text is parsed by JSm2Utils; the chain is Base64-decoded PKCS7 bytes.
		X509Certificate oCert = JSm2Utils.getX509CertFromBuffer(sCert);
		if (oCert == null) {
			return -1;
		}
		byte[] bCertChain = Base64.decode(sCertChain);
		// gCrlCheckMode is passed where iCfg is expected; the iCfg argument is dropped.
		return verifyCert(oCert,bCertChain, gCrlCheckMode);
	}

	/***************************************************************************
	 * 
	 * @param subject 要验证的证书
	 * @param certChain 签发证书链
	 * @return
	 **************************************************************************/
	private int verifyUserCert(X509Certificate subject,
			List<?> certChain, int iCfg) {
		// The validity check uses the current time; an expired or not-yet-valid subject returns -1
		// before any chain work.
		try {
			subject.checkValidity();
		} catch (Exception e) {
			return -1;
		}
		return verifyCertChain(certChain, subject);
	}

	/***************************************************************************
	 * 从证书链末尾起查找签发该证书的证书，找到即返回1
	 * 
	 * @param certChain
	 * @param subject
	 * @return
	 **************************************************************************/
	private int verifyCertChain(List<?> certChain, X509Certificate subject) {
		int nRtn = 1;
		X509Certificate oIssuerCert;
		int size = (certChain == null) ? 0 : certChain.size();
		int nCount = 0;

		if (size <= 0) {
			return -1;
		}

		// Candidates are tried from the last element backwards. Example with a two-element chain:
		// index 1 first, then index 0.
		while (size > 0){
			nCount++;
			nRtn = -1;
			//验证当前证书有效性
			try {
				subject.checkValidity();
			} catch (Exception e) {
				return nRtn;
			}
			
			// size is decremented before the verify, so the loop ends when every element has been
			// tried.
			oIssuerCert = (X509Certificate)(certChain.get(size-1));
			size--;
			System.out.println(nCount + ":" + oIssuerCert.getSubjectDN());
			try {
				subject.verify(oIssuerCert.getPublicKey());
				nRtn = 1;
				System.out.println("succ" + nCount);
			} catch (Exception e) {
				nRtn = -1;
				System.out.println("err" + nCount);
				// After a failure the next candidate is tried unless all chain entries have been
				// used; a success falls through to the break below.
				if (nCount == certChain.size())
					break;
				else
					continue;
			}			
			break;
	    }

		return nRtn;
	}

	@SuppressLint("SimpleDateFormat")
	public int getValidDays(X509Certificate oCert) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date date = new java.util.Date();
		sf.format(date);
		Date oNA = (Date) oCert.getNotAfter();
		Date oNB = (Date) oCert.getNotBefore();
		
		// A certificate with under 24 hours left also returns 0, the same as an expired one.
		if (date.after(oNA)){
			printErr("This certificate is expired.", null);
			return 0;
		}else if(date.before(oNB)){
			printErr("This certificate hasn't become effective.", null);
			return -1;
		}
		
		long now = date.getTime();
		long exp = oNA.getTime();
		// Integer division truncates. Example: 36 hours left is 129600000 ms divided by 86400000,
		// giving 1.
		int days = (int) ((exp - now ) / (1000 * 3600 * 24));
		
		return days;
	}

	public int getValidDays(byte[] bCert) {
		X509Certificate oCert = (X509Certificate)getCertFromBuffer(bCert);
		return getValidDays(oCert);
	}

	/**
	 * Cipher.getInstance receives only sAlg. sProvider only matters when it matches one of two
	 * names that replace sAlg with a fixed RSA transformation.
	 */
	public byte[] encryptByPublicKey(PublicKey pk, byte[] data,String sAlg,String sProvider) {
		Cipher cipher;
		
		try {		
			if(sProvider.equals("SwxaJCE"))
				sAlg = "RSA/ECB/PKCS1Padding";
			else if(sProvider.equals("FishermanJCE"))
				sAlg = "RSA/2/PKCS1PADDING";	
			cipher = Cipher.getInstance(sAlg);
		} catch (Exception e) {
			printErr("encryptByPublicKey cipher getInstance error:", e);
			return null;
		}

		try {
			cipher.init(Cipher.ENCRYPT_MODE, pk);
		} catch (Exception e) {
			printErr("encryptByPublicKey cipher init error:", e);
			return null;
		}

		cipher.getOutputSize(data.length);
		try {
			byte[] bRet = cipher.doFinal(data);
			return bRet;
		} catch (Exception e) {
			printErr("encryptByPublicKey cipher encrypt error:", e);
			return null;
		}
	}

	/**
	 * Returns null if the transformation is unknown, the key does not fit, or the padding check
	 * fails.
	 */
	public byte[] decryptByPrivateKey(PrivateKey pk, byte[] bCipher,String sAlg,String sProvider) {
		Cipher cipher;

		try {
			cipher = Cipher.getInstance(sAlg);
		} catch (Exception e) {
			printErr("decryptByPrivateKey cipher getInstance error:", e);
			return null;
		}

		try {
			cipher.init(Cipher.DECRYPT_MODE, pk);
		} catch (Exception e) {
			printErr("decryptByPrivateKey cipher init error:", e);
			return null;
		}

		try {
			byte[] bRet = cipher.doFinal(bCipher);
			return bRet;
		} catch (Exception e) {
			printErr("decryptByPrivateKey cipher decrypt error:", e);
			return null;
		}
	}

	/**
	 * 
	 * envelope 加密、解密
	 * @param i 1加密，2解密
	 * @param out_data 待加密数据
	 * @param oCert 公钥签发证书
	 * @param oPrivateKey 私钥证书
	 * @param sAlg 
	 * @param sProviderName
	 * @param ranAlg 临时密钥生成算法
	 * @param encAlg 对称加密算法（DES，TripleDES，其他算法使用Sdbi）
	 * @return
	 * @throws Exception
	 */
	public byte[] envelope(int i,byte[] out_data, Certificate oCert, PrivateKey oPrivateKey,
			String sAlg, String sProviderName, String sAlgProvider,
			String ranAlg, String encAlg) throws Exception {
		byte[] envelope = null;
        if (i == 1)
        {
            try
            {
                // Session key length: 8 bytes for DES, 24 when encAlg contains TripleDES,
                // otherwise 16.
                int iByteLen = 16;
				if(encAlg.equals("DES"))
					iByteLen = 8;
				else if(encAlg.indexOf("TripleDES")>=0)
					iByteLen = 24;
                byte[] bRan = random(iByteLen, ranAlg, sProviderName);
                Sdbi sdbi = new Sdbi();
                byte[] encrypt_data;
                // The cipher is chosen by exact match. Example: "TripleDES-X" gets a 24-byte key
                // but is passed to Sdbi, not DESede.
                if(encAlg.equals("DES"))
					encrypt_data = encrypt(out_data, bRan, encAlg, sAlgProvider);
                else if(encAlg.equals("TripleDES"))
					encrypt_data = encrypt(out_data, bRan, "DESede", sAlgProvider);
                else
					encrypt_data = sdbi.SDBIEncryptData(out_data, bRan);
                PublicKey pbkey = oCert.getPublicKey();
                byte[] encrpt_key = encryptByPublicKey(pbkey, bRan, sAlg, sAlgProvider);
                envelope = new byte[encrypt_data.length + encrpt_key.length];
                envelope = getMergeBytes(encrpt_key, encrypt_data);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        if (i == 2)
        {
			// Mode 2 uses the certificate only to learn the RSA block size, which is the length of
			// the encrypted key prefix.
			PublicKey pubkey = oCert.getPublicKey();
	        byte[] pbkey = pubkey.getEncoded();
            X509EncodedKeySpec spec = new X509EncodedKeySpec(pbkey);
            KeyFactory keyfac;
            int at;
            try
            {
                keyfac = KeyFactory.getInstance("RSA");
                RSAPublicKey pubKey = (RSAPublicKey)keyfac.generatePublic(spec);
                // Modulus bytes, rounded up. Example: a 2048-bit modulus gives (2048 + 7) / 8 =
                // 256.
                at = (pubKey.getModulus().bitLength() + 7) / 8;
            }
            catch (Exception e)
            {
            	// If the key is not an RSA key, the prefix length is guessed from the encoded key
            	// length: 162-199 gives 128, 270-400 gives 256, anything else 512.
            	if (pbkey.length >= 162 && pbkey.length < 200)
            			at = 128;
				else if (pbkey.length >= 270 && pbkey.length <= 400)
						at = 256;
				else	at = 512;
            }

            byte[] encrpt_key = new byte[at];
            int aCount = out_data.length;
            
            // Input shorter than the prefix makes this a negative size and throws. Mode 2
            // exceptions reach the caller, unlike mode 1's.
            byte[] encrypt_data = new byte[out_data.length - at];
            for (int j = 0; j < at; j++)
                encrpt_key[j] = out_data[j];
               
            for (int j = at; j < aCount; j++)
                encrypt_data[j-at] = out_data[j];
            
            // The same cipher choice as in mode 1 must be used, or decryption returns null or
            // garbage.
            byte[] bKey = decryptByPrivateKey(oPrivateKey, encrpt_key, sAlg, sAlgProvider);
            byte[] origin;
            if(encAlg.equals("DES"))
                origin = decrypt(encrypt_data, bKey, encAlg, sAlgProvider);
            else if(encAlg.equals("TripleDES"))
                origin = decrypt(encrypt_data, bKey, "DESede", sAlgProvider);
            else
			{
				Sdbi sdbi = new Sdbi();
				origin = sdbi.SDBIDecryptData(encrypt_data, bKey);
			}
            envelope = origin;
        }
        return envelope;	
	}

	/**
	 * 
	 * envelope 加密解密
	 * @param i 1加密，2解密
	 * @param data 待加密数据
	 * @param oKeyStore 证书存储
	 * @param sAlias  证书别名
	 * @param sPin 证书密码
	 * @param sAlg
	 * @param sProvider
	 * @param sAlgProvider
	 * @return
	 * @throws Exception
	 */
	public byte[] envelope(int i,byte[] data, KeyStore oKeyStore, String sAlias,
			String sPin, String sAlg, String sProvider, String sAlgProvider) throws Exception {
		byte[] envelope = null;
        if (i == 1)
        {
            try
            {
                String ranAlg = "SHA1PRNG";
                byte[] bRan = random(16, ranAlg, sProvider);
                Sdbi sdbi = new Sdbi();
                // The data is passed to Sdbi with a 16-byte key from random(); the key then goes
                // into the RSA prefix.
                byte[] encrypt_data = sdbi.SDBIEncryptData(data, bRan);
                Certificate oCert = getCertFromStore(oKeyStore,sAlias, sPin);
                PublicKey pbkey = oCert.getPublicKey();
                byte[] encrpt_key = encryptByPublicKey(pbkey, bRan, sAlg, sAlgProvider);
                envelope = new byte[encrypt_data.length + encrpt_key.length];
                envelope = getMergeBytes(encrpt_key, encrypt_data);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        if (i == 2)
        {
            // The store certificate supplies only the prefix length; the private key for the same
            // alias decrypts the session key.
            Certificate oCert = getCertFromStore(oKeyStore,sAlias, sPin);
            PublicKey pubkey = oCert.getPublicKey();
            byte[] pbkey = pubkey.getEncoded();
            X509EncodedKeySpec spec = new X509EncodedKeySpec(pbkey);
            KeyFactory keyfac;
            int at;
            try
            {
                keyfac = KeyFactory.getInstance("RSA");
                RSAPublicKey pubKey = (RSAPublicKey)keyfac.generatePublic(spec);
                at = (pubKey.getModulus().bitLength() + 7) / 8;
            }
            catch (Exception e)
            {
            	if (pbkey.length >= 162 && pbkey.length < 200)
            			at = 128;
				else if (pbkey.length >= 270 && pbkey.length <= 400)
						at = 256;
				else	at = 512;
            }

            byte[] encrpt_key = new byte[at];
            int aCount = data.length;
            
            byte[] encrypt_data = new byte[data.length - at];
            for (int j = 0; j < at; j++)
                encrpt_key[j] = data[j];
               
            for (int j = at; j < aCount; j++)
                encrypt_data[j-at] = data[j];
            
            // A missing key makes getPrivateKeyFromStore return null; decryptByPrivateKey then
            // returns null, and that null key goes to Sdbi.
            byte[] bKey = decryptByPrivateKey((PrivateKey) getPrivateKeyFromStore(oKeyStore, sAlias, sPin),
            		encrpt_key, sAlg, sAlgProvider);
			Sdbi sdbi = new Sdbi();
			byte[] origin = sdbi.SDBIDecryptData(encrypt_data, bKey);
            envelope = origin;
        }
        return envelope;
	}

	/**
	 * 
	 * envelope 加密、解密
	 * @param i 1加密，2解密
	 * @param out_data 待加密数据
	 * @param sCertB64 公钥签发证书Base64
	 * @param oPrivateKey 私钥证书
	 * @param sAlg
	 * @param sProviderName
	 * @param sAlgProvider
	 * @return
	 * @throws Exception
	 */
	public byte[] envelope(int i,byte[] out_data, String sCertB64, PrivateKey oPrivateKey,
			String sAlg, String sProviderName, String sAlgProvider) throws Exception {
		byte[] bCert = Base64.decode(sCertB64);
		Certificate oCert = getCertFromBuffer(bCert);
		return envelope(i, out_data, oCert, oPrivateKey, sAlg, sProviderName, sAlgProvider);
	}

	/**
	 * 
	 * envelope 加密、解密
	 * @param i 1加密，2解密
	 * @param out_data 待加密数据
	 * @param oCert 公钥签发证书
	 * @param oPrivateKey 私钥证书
	 * @param sAlg
	 * @param sProviderName
	 * @param sAlgProvider
	 * @return
	 * @throws Exception
	 */
	public byte[] envelope(int i,byte[] out_data, Certificate oCert, PrivateKey oPrivateKey,
			String sAlg, String sProviderName, String sAlgProvider) throws Exception {
		byte[] envelope = null;
        if (i == 1)
        {
            try
            {
                String ranAlg = "SHA1PRNG";
                // Two provider names swap in their own random algorithm names. random() looks
                // ranAlg up without a provider, so the name must resolve in the installed
                // defaults.
                if (sAlgProvider.equals("SwxaJCE"))
                    ranAlg = "RND";                
                else if(sAlgProvider.equals("FishermanJCE"))
                    ranAlg = "TrueRandom";
                // random() returns null on failure; the exception that follows is caught, printed,
                // and yields a null result.
                byte[] bRan = random(16, ranAlg, sProviderName);
                Sdbi sdbi = new Sdbi();
                byte[] encrypt_data = sdbi.SDBIEncryptData(out_data, bRan);
                PublicKey pbkey = oCert.getPublicKey();
                byte[] encrpt_key = encryptByPublicKey(pbkey, bRan, sAlg, sAlgProvider);
                envelope = new byte[encrypt_data.length + encrpt_key.length];
                envelope = getMergeBytes(encrpt_key, encrypt_data);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
		if (i == 2)
		{
			// The prefix length is worked out exactly as in the nine-argument overload.
			PublicKey pubkey = oCert.getPublicKey();
			byte[] pbkey = pubkey.getEncoded();
			X509EncodedKeySpec spec = new X509EncodedKeySpec(pbkey);
			KeyFactory keyfac;
			int at;
			try
			{
			    keyfac = KeyFactory.getInstance("RSA");
			    RSAPublicKey pubKey = (RSAPublicKey)keyfac.generatePublic(spec);
			    at = (pubKey.getModulus().bitLength() + 7) / 8;
			}
			catch (Exception e)
			{
				if (pbkey.length >= 162 && pbkey.length < 200)
						at = 128;
				else if (pbkey.length >= 270 && pbkey.length <= 400)
						at = 256;
				else	at = 512;
			}
		
			byte[] encrpt_key = new byte[at];
			int aCount = out_data.length;
			
			byte[] encrypt_data = new byte[out_data.length - at];
			for (int j = 0; j < at; j++)
			    encrpt_key[j] = out_data[j];
			   
			for (int j = at; j < aCount; j++)
			    encrypt_data[j-at] = out_data[j];
			
			System.out.println("sAlg="+sAlg+",sAlgProvider="+sAlgProvider);
			System.out.println("encrpt_key="+new String(Base64.encode(encrpt_key)));

			byte[] bKey = decryptByPrivateKey(oPrivateKey, encrpt_key, sAlg, sAlgProvider);
			Sdbi sdbi = new Sdbi();
			byte[] origin = sdbi.SDBIDecryptData(encrypt_data, bKey);
			envelope = origin;
		}
        return envelope;
	}

	/**
	 * Concatenates A then B. Example: [1,2] and [3] give [1,2,3]. Either argument being null
	 * throws.
	 */
	public static byte[] getMergeBytes(byte[] pByteA, byte[] pByteB)
	{
		int aCount = pByteA.length;
		int bCount = pByteB.length;
		byte[] b = new byte[aCount + bCount];
		for (int k = 0; k < aCount; k++)
		{
			b[k] = pByteA[k];
		}
		for (int i = 0; i < bCount; i++)
		{
			b[aCount + i] = pByteB[i];
		}
		return b;
	}

	/**
	 * Streams srcPath through the cipher into desPath in block-sized chunks. Unlike the byte-array
	 * encrypt, the cipher comes from the named provider.
	 */
	public void encrypt(String srcPath, String desPath, byte[] bKey, String sAlg, String sProviderName)  throws Exception
	{
		File file = new File(desPath);
		RandomAccessFile raf = null;
		BufferedInputStream bis = null;
		try
		{
			// Any existing destination is removed first, so output always starts from an empty
			// file.
			if (file.exists()){
				file.delete();
			}

			file.createNewFile();
			SecretKeySpec oKeySpec = new SecretKeySpec(bKey,sAlg);
			// sAlg without a mode gives the provider's default mode and padding; the matching
			// decrypt must use the same string.
			Cipher cipher = Cipher.getInstance(sAlg,sProviderName);
			cipher.init(Cipher.ENCRYPT_MODE, oKeySpec);

			raf = new RandomAccessFile(desPath, "rw");
			bis = new BufferedInputStream(new FileInputStream(srcPath));

			byte[] buf = new byte[block];
			int length;
			// update output is written as it comes, and doFinal then flushes the last padded
			// block.
			while ((length = bis.read(buf)) != -1)
			{
				byte[] tempByte = cipher.update(buf, 0, length);
				raf.write(tempByte);
			}
			byte[] tempByte = cipher.doFinal();
			raf.write(tempByte);
		}catch(Exception e){
			file.delete();
			throw e;
		}finally
		{
			if (raf != null)
			{
				try
				{
					raf.close();
				}catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (bis != null)
			{
				try
				{
					bis.close();
				}catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Inverse of the file encrypt: reads srcPath in block-sized chunks and writes plaintext to
	 * desPath through a buffered stream.
	 */
	public void decrypt(String srcPath, String desPath, byte[] bKey, String sAlg,String sProviderName)  throws Exception
	{
	    File file = new File(desPath);
	    RandomAccessFile raf = null;
	    BufferedOutputStream bos = null;
	    try
	    {
	    	Cipher cipher;
	    	SecretKeySpec oKeySpec;
			try {
				if (file.exists()){
					file.delete();
				}

				file.createNewFile();

				oKeySpec = new SecretKeySpec(bKey,sAlg);
				// The provider and algorithm must match those used to encrypt, or doFinal fails
				// and the output is deleted.
				cipher = Cipher.getInstance(sAlg, sProviderName);
				cipher.init(Cipher.DECRYPT_MODE, oKeySpec);

				raf = new RandomAccessFile(srcPath, "r");
				bos = new BufferedOutputStream(new FileOutputStream(desPath));

				byte[] buf = new byte[block];
				int length;
				// A wrong key usually surfaces at doFinal as a padding error, after earlier chunks
				// have been written. Those chunks are removed by the catch below.
				while ((length = raf.read(buf)) != -1){
					byte[] tempByte = cipher.update(buf, 0, length);
					bos.write(tempByte);
				}
				byte[] tempByte = cipher.doFinal();
				bos.write(tempByte);
			} catch (Exception e) {
				file.delete();
				throw e;
			}
	    }finally
	    {
	    	// Closing bos also flushes its buffer; exceptions from either close propagate.
	    	if (raf != null)
	    	{
	    		raf.close();
	    	}
	    	if (bos != null)
	    	{
	    		bos.close();
	    	}
	    }
	}

	/**
	 * Streaming counterpart of verifySign. Failures are thrown, not returned as false.
	 */
	public boolean verifySign(String srcPath, byte[] bSign, String sAlg, Certificate oCert, String sProviderName) throws Exception
	{
		Provider oProvider = Security.getProvider(sProviderName);
		// Security.getProvider returns null for an uninstalled name, which makes getInstance throw
		// IllegalArgumentException.
		Signature oSig = Signature.getInstance(sAlg,oProvider);
		oSig.initVerify(oCert);
		byte[] bData = new byte[block];
		boolean bRet;

		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			fis = new FileInputStream(srcPath);
			bis = new BufferedInputStream(fis);
			int length;
			while ((length = bis.read(bData)) != -1) {
				oSig.update(bData, 0, length);
			}

			// Returns false for a mismatching signature; a malformed signature can throw instead.
			bRet = oSig.verify(bSign);
		} finally {
			if (null != bis) bis.close();
			if (null != fis) fis.close();
		}

		return bRet;
	}
	
	/**
	 * Returns the URI text of each CRL distribution point, or null when the extension is absent or
	 * malformed.
	 */
	private String[] getCRLDPN(X509Certificate oCert) {
		try
		 {
	        byte[] bPath = oCert.getExtensionValue("2.5.29.31");    //取出CRL DP 对应的byte[]
	        // One strip removes the OCTET STRING wrapper, leaving the CRLDistributionPoints
	        // SEQUENCE.
	        bPath = getExtContent(bPath);

	        ByteArrayInputStream bIn =  new ByteArrayInputStream(bPath);    //生成ByteArrayInputStream
	        ASN1InputStream aIn = new ASN1InputStream(bIn);                //生成ASN1InputStream

	        ASN1Sequence seq = (ASN1Sequence)aIn.readObject();    //下面三条代码将byte[] 解码，得到CRLDP 对象
	        CRLDistPoint oCDP =  CRLDistPoint.getInstance(seq) ;
	        DistributionPoint[] oDP = oCDP.getDistributionPoints();        //得到DistributionPoint[]
	        String[] sDPN = new String[oDP.length];
	        
	        for(int iNum = 0;iNum < oDP.length;iNum++){
	        	//得到DistributionPointName
		        byte[] bName = oDP[iNum].getDistributionPoint().getName().toASN1Primitive().getEncoded();
		        // The first strip removes the GeneralNames SEQUENCE header. The second removes the
		        // first GeneralName's tag, so only the first name of each point is kept.
		        bName = getExtContent(bName);
		        bName = getExtContent(bName);
		        char[] cName = new char[bName.length];
	
		        for(int i = 0;i < bName.length;i++){
			        cName[i] =  (char)bName[i];
		        }
		        sDPN[iNum] = new String(cName);			        
	        }
	        
	        aIn.close();
	        return sDPN;
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
	}
	
	/**
	 * Returns one field of a DER certificate chosen by itemNo (1-21), or an empty string for any
	 * other number.
	 */
	public String getCertDetail(int itemNo,byte[] bcert) throws Exception{
		ASN1InputStream asn1Input = new ASN1InputStream(new ByteArrayInputStream(bcert));
		ASN1Object asn1X509 = (ASN1Object)asn1Input.readObject();
		String retval = "";
		X509CertificateStructure x509 = X509CertificateStructure.getInstance(asn1X509);
		// Items 4-10 read the issuer name and 13-19 the subject, each as country, organization,
		// unit, state, common name, locality, email.
		if(itemNo == 1){
			retval = Integer.toString(x509.getVersion());
		}else if(itemNo == 2){
			// The serial is in lowercase hex without leading zeros; BigInteger.toString(16)
			// prefixes a negative value with "-".
			retval = x509.getSerialNumber().getValue().toString(16);
		}else if(itemNo == 3){
			retval =  x509.getSignatureAlgorithm().getAlgorithm().getId();
		}else if(itemNo == 4){
			retval = getValueFromRDN(x509.getIssuer().getRDNs(X509CertificateStructure.countryName));
		}else if(itemNo == 5){
			retval = getValueFromRDN(x509.getIssuer().getRDNs(X509CertificateStructure.organization));
		}else if(itemNo == 6){
			retval = getValueFromRDN(x509.getIssuer().getRDNs(X509CertificateStructure.organizationalUnitName));
		}else if(itemNo == 7){
			retval = getValueFromRDN(x509.getIssuer().getRDNs(X509CertificateStructure.stateOrProvinceName));
		}else if(itemNo == 8){
			retval = getValueFromRDN(x509.getIssuer().getRDNs(X509CertificateStructure.commonName));
		}else if(itemNo == 9){
			retval = getValueFromRDN(x509.getIssuer().getRDNs(X509CertificateStructure.localityName));
		}else if(itemNo == 10){
			retval = getValueFromRDN(x509.getIssuer().getRDNs(X509CertificateStructure.pkcs_9_at_emailAddress));
		}else if(itemNo == 11){
			// Items 11 and 12 return the validity dates as the string form of the Time values.
			retval =  x509.getStartDate().getTime();
		}else if(itemNo == 12){
			retval =  x509.getEndDate().getTime();
		}else if(itemNo == 13){
			retval = getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.countryName));
		}else if(itemNo == 14){
			retval = getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.organization));
		}else if(itemNo == 15){
			retval = getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.organizationalUnitName));
		}else if(itemNo == 16){
			retval = getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.stateOrProvinceName));
		}else if(itemNo == 17){
			retval = getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.commonName));
		}else if(itemNo == 18){
			retval = getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.localityName));
		}else if(itemNo == 19){
			retval = getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.pkcs_9_at_emailAddress));
		}else if(itemNo == 20){
			// Only the public key BIT STRING content is Base64-encoded, not the whole
			// SubjectPublicKeyInfo.
			SubjectPublicKeyInfo pukinfo = x509.getSubjectPublicKeyInfo();
			byte[] byPuk = pukinfo.getPublicKeyData().getBytes();
			retval = new String(Base64.encode(byPuk));
		}else if(itemNo == 21){
			retval = getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.id_at_telephoneNumber));
		}
		
		return retval;
	}
	
	/**
	 * Joins the first attribute value of each RDN with commas. Example: two OU RDNs "A" and "B"
	 * give "A,B", and no RDNs give "".
	 */
	private String getValueFromRDN(RDN[] rdns) throws Exception{
		 StringBuffer retVal = new StringBuffer("");
		 int i=0;
		 if(rdns !=null)
		 {
			 int len = rdns.length;
			 for(RDN rdn :rdns){
				 i++;
				 if(i==len){
					 retVal.append(rdn.getFirst().getValue().toString());
				 }else{
					 retVal.append(rdn.getFirst().getValue().toString());
					 retVal.append(",");
				 }
			 }
		 }
		return retVal.toString();
	}
	
	/**
	 * 数据签名验签
	 * @param cert
	 * @param oridata
	 * @param signdata
	 * @return
	 */
	public int verifySM2Signature(String cert, byte[] oridata, byte[] signdata){
		// Returns 0 for a valid signature, otherwise the JSm2Utils verify-sign error code.
		int retcode = JSm2Utils.SE_ECC_ERROR_VERIFY_SIGN;
		
		boolean isOK = JSm2Utils.verifySm2SignByCert(oridata, signdata, cert);
		if(isOK){
			retcode = 0;
		}
		
		return retcode;
	}
	
	/**
	 * 根据证书链验证SM2证书可信
	 * @param cert
	 * @param certchain
	 * @return
	 */
	public int verifySM2Cert(String cert, String certchain){
		return JSm2Utils.verifySM2Cert(cert, certchain);
	}
	
	/**
	 * res is a JSON array whose objects hold a Base64 PKCS7 chain under "spc". The certificate
	 * passes if any chain verifies.
	 */
	public int verifyRSACertByResource(String cert, String res) {
		int ret = -1;
		
		try{
			X509Certificate oCert = (X509Certificate)getCertFromBuffer(Base64.decode(cert));
			
			if(oCert == null)
				return -1;
			
			JSONObject jObj = null;
			// Malformed JSON, or an element without "spc", throws into the catch below and returns
			// -1.
			JSONArray jArr = new JSONArray(res);
			String isserCert = null;
			
			for(int i=0; i<jArr.length(); i++){
				jObj = jArr.getJSONObject(i);
				if(jObj == null)
					continue;
				isserCert = jObj.getString("spc");
				if(isserCert == null)
					continue;
				// The 0 passed as iCfg is not used; verifyCert applies gCrlCheckMode itself.
				ret = verifyCert(oCert, Base64.decode(isserCert), 0);
				if(ret==0){
					ret = 0;
					break;
				}
			}
			
			// After the break, isserCert holds the chain that succeeded, so the CRL issuer is
			// looked up in that chain.
			if(ret == 0 && gCrlCheckMode == 1){
				boolean isOK = verifyCrlFromLocal(gCtx,cert,Base64.decode(isserCert));
				ret = isOK?0:-1;
			}
		}catch( Exception e){
			return -1;
		}
		
		return ret;
	}
	
	/**
	 * SM2 counterpart of verifyRSACertByResource, with the same JSON shape and failure handling.
	 */
	public int verifySM2CertByResource(String cert, String res) {
		int ret = -1;
		
		try{
			JSONObject jObj = null;
			JSONArray jArr = new JSONArray(res);
			String isserCert = null;
			
			for(int i=0; i<jArr.length(); i++){
				jObj = jArr.getJSONObject(i);
				if(jObj == null)
					continue;
				isserCert = jObj.getString("spc");
				if(isserCert == null)
					continue;
				// The chain string is passed to JSm2Utils in its Base64 form; only the CRL step
				// below decodes it.
				ret = verifySM2Cert(cert, isserCert);
				if(ret == 0){
					break;
				}
			}
			
			if(ret == 0 && gCrlCheckMode == 1){
				boolean isOK = verifyCrlFromLocal(gCtx,cert,Base64.decode(isserCert));
				ret = isOK?0:-1;
			}
		}catch( Exception e){
			return -1;
		}
		
		return ret;
	}
}
