/*
 * Builds PKCS#10 certification requests with SpongyCastle. A subject name and public key become a
 * CertificationRequestInfo, a raw or DER signature becomes a bit string, and both are paired with
 * an algorithm identifier and Base64-encoded. makeSM2Pkcs10String joins these steps, so the caller
 * must build reqInfo and produce the signature over it first. String and X500Principal subjects
 * are converted to X509Name before the info is built.
 */
package com.alderel.sm2utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERInteger;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.pkcs.CertificationRequest;
import org.spongycastle.asn1.pkcs.CertificationRequestInfo;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.X509Name;
import org.spongycastle.jce.X509Principal;

public class JPkcs10CertReq
{
	public CertificationRequest makeCertReq(CertificationRequestInfo certificationRequestInfo, AlgorithmIdentifier signatureAlgorithm, DERBitString signature)
	{
		CertificationRequest req = new CertificationRequest(certificationRequestInfo, signatureAlgorithm, signature);
		return req;
	}
	
	public DERBitString makeSM2CertReqSign(byte[] bData) 
	{
		DERBitString sign = null;
		
		// A 64-byte input is read as r followed by s, each 32 bytes and unsigned (signum 1), so a
		// leading byte such as 0x80 still yields a positive INTEGER.
		if(64 == bData.length)
		{
			// r and s are unsigned 32-byte values
			DERInteger param_x = new DERInteger(new BigInteger(1, JSm2Utils.subByte(bData, 0, 32)));    
			DERInteger param_y = new DERInteger(new BigInteger(1, JSm2Utils.subByte(bData, 32, 32)));
			ASN1Encodable[] sm2_sign = { param_x, param_y };
			DERSequence sm2SignAsn1 = new DERSequence(sm2_sign);
			try
			{
				sign = new DERBitString(sm2SignAsn1);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else if(bData.length > 65)
		{
			// Inputs longer than 65 bytes are parsed as an already DER-encoded signature.
			try
			{
				ASN1Primitive sm2SignAsn1 = ASN1Primitive.fromByteArray(bData);
				sign = new DERBitString(sm2SignAsn1);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Stays null for any other length (0 to 63, or 65) or when encoding or parsing throws.
		return sign;
	}
	
	public DERBitString makeCertReqSign(byte[] bData)
	{
		// Wraps the bytes unchanged, with zero pad bits.
		DERBitString sign = new DERBitString(bData);
		return sign;
	}
	
	public AlgorithmIdentifier makeSM2CertReqAlgo()
	{
		return makeCertReqAlgo("1.2.156.10197.1.501");
	}
	
	public AlgorithmIdentifier makeCertReqAlgo() 
	{
		return makeCertReqAlgo("1.2.840.113549.1.1.5");
	}
	
	public AlgorithmIdentifier makeCertReqAlgo(String strAlgo)
	{
		AlgorithmIdentifier algo = new AlgorithmIdentifier(new ASN1ObjectIdentifier(strAlgo));
		return algo;
	}
	
	private static X509Name convertName(X500Principal name) {
		try {
			// Re-parses the DER encoding of the X500Principal into the SpongyCastle name type, so
			// the three name forms end in one builder.
			return new X509Principal(name.getEncoded());
		} catch (IOException e) {
			throw new IllegalArgumentException("can't convert name");
		}
	}
	
	public CertificationRequestInfo makeSM2CertReqInfo(X500Principal subject, byte[] bkey)
	{
		return makeSM2CertReqInfo(convertName(subject), bkey);
	}
	
	public CertificationRequestInfo makeSM2CertReqInfo(String dn, byte[] bkey)
	{
		X500Principal subjectName = new X500Principal(dn);
		return makeSM2CertReqInfo(subjectName, bkey);
	}
	
	public CertificationRequestInfo makeCertReqInfo(X500Principal subject, byte[] bkey) 
	{
		return makeCertReqInfo(convertName(subject), bkey);
	}
	
	public CertificationRequestInfo makeCertReqInfo(byte[] bData)
	{
		ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(bData);
		ASN1InputStream localASN1InputStream = new ASN1InputStream(localByteArrayInputStream);
		try 
		{
			// Reads only the first ASN.1 object; a non-sequence throws ClassCastException, while
			// an IOException ends in the null below.
			return makeCertReqInfo((ASN1Sequence)localASN1InputStream.readObject());
		} 
		catch (IOException e) 
		{
		}
		return null;
	}
	
	public CertificationRequestInfo makeCertReqInfo(ASN1Sequence aSN1SeqData)
	{
		CertificationRequestInfo reqInfo = new CertificationRequestInfo(aSN1SeqData);
		return reqInfo;
	}
	
	public CertificationRequestInfo makeCertReqInfo(X509Name subject, byte[] bPubkey)
	{
		try
		{
			// The raw key bytes become the bit string under a fixed algorithm identifier;
			// attributes are left null.
			SubjectPublicKeyInfo pubInfo = new SubjectPublicKeyInfo(makeCertReqAlgo("1.2.840.113549.1.1.1"), bPubkey);
			CertificationRequestInfo reqInfo = new CertificationRequestInfo(subject, pubInfo, null);
			return reqInfo;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(e.toString() + "&can't encode public key");
		}
	}
	
	public CertificationRequestInfo makeSM2CertReqInfo(X509Name subject,byte[] bPubkey)
	{
		try
		{
			// Unlike the builder above, bPubkey must already be a complete DER
			// SubjectPublicKeyInfo, so the algorithm comes from the key bytes themselves.
			ASN1Sequence pubkey_asn1 = ASN1Sequence.getInstance(bPubkey);
			SubjectPublicKeyInfo pubInfo = new SubjectPublicKeyInfo(pubkey_asn1);
			CertificationRequestInfo reqInfo = new CertificationRequestInfo(subject, pubInfo, null);
			return reqInfo;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(e.toString() + "&can't encode public key");
		}
	}
	
	public String makeSM2Pkcs10String(CertificationRequestInfo reqInfo,byte[] signData) throws IOException
	{
		DERBitString sign = makeSM2CertReqSign(signData);
		AlgorithmIdentifier algo = makeSM2CertReqAlgo();
		CertificationRequest req = makeCertReq(reqInfo, algo, sign);
		// Flag 2 is Base64.NO_WRAP, giving a single line with no line breaks.
		String strP10 = new String(Base64.encode(req.getEncoded(), 2));
		return strP10;
	}
}
