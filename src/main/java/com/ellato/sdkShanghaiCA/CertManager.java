/*
 * Loads an X.509 certificate from bytes, keeps its RSA public key, and hands out the modulus and
 * exponent as raw byte arrays. parseCerX509 must succeed first. It sets the certificate and key
 * and calls setKenLen, and getN relies on that length to trim the modulus.
 */
package com.ellato.sdkShanghaiCA;

import com.ellato.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CertManager
{
	/**
	 * Key length in bytes: the modulus byte count rounded down to a multiple of 128, set by
	 * setKenLen.
	 */
	short kenLen;

	RSAPublicKey pubkey;
	RSAPrivateCrtKey prikey;

	X509Certificate oCert;

	/**
	 * BigInteger.toByteArray adds a zero sign byte when the top bit is set, so a 2048-bit modulus
	 * gives 257 bytes, and 257 - 257 % 128 = 256.
	 */
	public void setKenLen()
	{
		kenLen = (short)pubkey.getModulus().toByteArray().length;
		kenLen = (short) (kenLen - (kenLen % 128));
	}

	public byte[] getN()
	{
		byte n[] = pubkey.getModulus().toByteArray();
		// For a 1024-bit modulus, 129 > 128, so subBytes from offset 1 keeps the last 128 bytes.
		// When the lengths already match, the array is returned as is.
		if(n.length > kenLen){
			//通常模数有多一个字节0x00，丢掉它
			return StringUtil.subBytes(n, (short) (n.length-kenLen), kenLen);
		}
		return n;
	}

	public byte[] getE()
	{
		// Minimal two's-complement bytes, so an exponent of 65537 yields three bytes.
		return pubkey.getPublicExponent().toByteArray();
	}
	
	public boolean parseCerX509(byte[] image)
	{
		try {
			InputStream inStream = new ByteArrayInputStream(image);  
			String info = "";
			CertificateFactory cf = CertificateFactory.getInstance("X.509");  
			oCert = (X509Certificate) cf.generateCertificate(inStream);  
	        inStream.close();
	        
	        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");  
	        
	        info = String.valueOf(oCert.getVersion());
	        
	        System.out.println("证书版本:" + info);
	        
	        info = oCert.getSerialNumber().toString(16);
	        
	        System.out.println("证书序列号:" + info);
	        
	        Date beforedate = oCert.getNotBefore();
	        info = dateformat.format(beforedate);
	        
	        System.out.println("证书生效日期:" + info);
	        
	        Date afterdate = oCert.getNotAfter();
	        info = dateformat.format(afterdate);
	        
	        System.out.println("证书失效日期:" + info);
	        
	        info = oCert.getSubjectDN().getName();
	        
	        System.out.println("证书拥有者:" + info);
	        
	        info = oCert.getIssuerDN().getName();
	        
	        System.out.println("证书颁发者:" + info);
	        
	        info = oCert.getSigAlgName();
	        
	        System.out.println("证书签名算法:" + info);
	        
			// A certificate whose key is not RSA makes this cast throw, and the catch below turns
			// that into false.
			pubkey = (RSAPublicKey) oCert.getPublicKey();
			System.out.println("公钥N:" + StringUtil.byteArrayToHexString(pubkey.getModulus().toByteArray()));
			System.out.println("公钥E:" + StringUtil.byteArrayToHexString(pubkey.getPublicExponent()
					.toByteArray()));
			
			setKenLen();
			return true;
		}
		catch (Exception e)
		{
			System.out.println("解析证书出错！");
			return false;
		}
	}
	
}
