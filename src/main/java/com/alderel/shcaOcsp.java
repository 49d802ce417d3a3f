/*
 * Asks an OCSP responder whether a certificate is good, revoked or unknown. The Base64 overload
 * decodes both DER certificates and delegates. check takes the responder URL from the
 * certificate's Authority Information Access and builds a request for one CertID. It POSTs the
 * request and accepts only a successful basic response whose signature verifies with the issuer's
 * key or with a delegated responder certificate the issuer signed. The status comes from the
 * single response whose CertID equals the one sent. Network failures give -1, while parse errors
 * are thrown to the caller.
 */
package com.alderel;

import com.alderel.sm2utils.JSm2Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.io.ByteArrayInputStream;
import java.util.List;

import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.ocsp.BasicOCSPResponse;
import org.spongycastle.asn1.ocsp.CertID;
import org.spongycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.spongycastle.asn1.ocsp.OCSPRequest;
import org.spongycastle.asn1.ocsp.OCSPResponse;
import org.spongycastle.asn1.ocsp.OCSPResponseStatus;
import org.spongycastle.asn1.ocsp.Request;
import org.spongycastle.asn1.ocsp.SingleResponse;
import org.spongycastle.asn1.ocsp.TBSRequest;
import org.spongycastle.asn1.oiw.OIWObjectIdentifiers;
import org.spongycastle.asn1.x509.AccessDescription;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.AuthorityInformationAccess;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.Extensions;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.util.encoders.Base64;

/**
 * OCSP (RFC 6960) status check of a certificate against its issuer, asked of the responder that
 * the certificate's Authority Information Access extension names.
 * Returns 0 good, 1 revoked, 2 unknown; -1 when no responder is named or its answer is not a
 * successful response signed by the issuer (or by an OCSP-signing responder certificate the issuer signed).
 */
public class shcaOcsp {

	/**
	 * Applies to both connect and read, so one call can wait about a minute in the worst case;
	 * Android also forbids this network call on the main thread.
	 */
	private static final int TIMEOUT_MS = 30 * 1000;
	/**
	 * Signatures with this algorithm OID go to JSm2Utils; every other algorithm goes through JCA
	 * Signature.
	 */
	private static final String SM3_WITH_SM2 = "1.2.156.10197.1.501";

	public static int check(String certB64, String issuerB64) throws Exception {
		return check(toX509(Base64.decode(certB64)), toX509(Base64.decode(issuerB64)));
	}

	public static int check(X509Certificate cert, X509Certificate issuer) throws Exception {
		String url = getResponderUrl(cert);
		// The issuer can be null when the X509 overload is called directly.
		if (url == null || issuer == null) {
			return -1;
		}
		CertID certId = makeCertId(cert, issuer);
		Request req = new Request(certId, null);
		// The request holds one Request and carries no requestor name, extensions or signature.
		OCSPRequest ocspReq = new OCSPRequest(new TBSRequest(null, new DERSequence(req), (Extensions) null), null);
		byte[] answer = post(url, ocspReq.getEncoded());
		if (answer == null) {
			return -1;
		}
		OCSPResponse resp = OCSPResponse.getInstance(answer);
		// All three must hold: status successful, response bytes present, and type
		// id-pkix-ocsp-basic.
		if (resp.getResponseStatus().getValue().intValue() != OCSPResponseStatus.SUCCESSFUL
				|| resp.getResponseBytes() == null
				|| !OCSPObjectIdentifiers.id_pkix_ocsp_basic.equals(resp.getResponseBytes().getResponseType())) {
			return -1;
		}
		// The response bytes are an OCTET STRING wrapping the DER BasicOCSPResponse.
		BasicOCSPResponse basic = BasicOCSPResponse.getInstance(resp.getResponseBytes().getResponse().getOctets());
		if (!isSignedByIssuer(basic, issuer)) {
			return -1;
		}
		ASN1Sequence responses = basic.getTbsResponseData().getResponses();
		for (int i = 0; i < responses.size(); i++) {
			SingleResponse single = SingleResponse.getInstance(responses.getObjectAt(i));
			// CertID equality is structural, so a responder must echo SHA-1 with NULL parameters
			// and the same hashes and serial; an answer keyed another way finds no match and gives
			// -1.
			if (single.getCertID().equals(certId)) {
				// The CertStatus CHOICE tag maps directly to the result: good 0, revoked 1,
				// unknown 2.
				return single.getCertStatus().getTagNo();
			}
		}
		return -1;
	}

	private static X509Certificate toX509(byte[] der) throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));
	}

	private static String getResponderUrl(X509Certificate cert) throws Exception {
		// getExtensionValue returns the extension wrapped in an OCTET STRING, which is unwrapped
		// before the AIA is parsed.
		byte[] ext = cert.getExtensionValue("1.3.6.1.5.5.7.1.1");
		if (ext == null) {
			return null;
		}
		AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(
				ASN1OctetString.getInstance(ext).getOctets());
		// The first OCSP access description with a URI wins; any others are ignored.
		for (AccessDescription ad : aia.getAccessDescriptions()) {
			GeneralName location = ad.getAccessLocation();
			if (AccessDescription.id_ad_ocsp.equals(ad.getAccessMethod())
					&& location.getTagNo() == GeneralName.uniformResourceIdentifier) {
				return location.getName().toString();
			}
		}
		return null;
	}

	/** CertID with SHA-1 hashes of the issuer's name and of its public key's bits. */
	private static CertID makeCertId(X509Certificate cert, X509Certificate issuer) throws Exception {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		// The issuer's encoded subject name, which matches the certificate's issuer name in a
		// proper chain.
		byte[] nameHash = sha1.digest(issuer.getSubjectX500Principal().getEncoded());
		// The key hash covers only the BIT STRING contents of the issuer's public key, without
		// tag, length or unused-bits byte, as RFC 6960 specifies.
		byte[] keyBits = Certificate.getInstance(issuer.getEncoded()).getSubjectPublicKeyInfo()
				.getPublicKeyData().getBytes();
		byte[] keyHash = sha1.digest(keyBits);
		return new CertID(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE),
				new DEROctetString(nameHash), new DEROctetString(keyHash),
				new ASN1Integer(cert.getSerialNumber()));
	}

	private static boolean isSignedByIssuer(BasicOCSPResponse basic, X509Certificate issuer) throws Exception {
		// By default the response must be signed by the issuer itself.
		byte[] signer = issuer.getEncoded();
		ASN1Sequence certs = basic.getCerts();
		if (certs != null && certs.size() > 0) {
			// Only the first certificate in the response is considered as the signer.
			byte[] responder = certs.getObjectAt(0).toASN1Primitive().getEncoded();
			X509Certificate oResponder = toX509(responder);
			// X509Certificate equality compares encodings; an embedded copy of the issuer means
			// the issuer signed directly.
			if (!oResponder.equals(issuer)) {
				List<String> eku = oResponder.getExtendedKeyUsage();
				// A delegated responder must carry the id-kp-OCSPSigning extended key usage.
				if (eku == null || !eku.contains("1.3.6.1.5.5.7.3.9")) {
					return false;
				}
				// The delegated certificate's own signature must verify with the issuer's key
				// before its key is trusted for the response.
				if (!verify(oResponder.getSigAlgOID(), oResponder.getTBSCertificate(),
						oResponder.getSignature(), signer)) {
					return false;
				}
				signer = responder;
			}
		}
		// The response signature covers the DER encoding of tbsResponseData.
		return verify(basic.getSignatureAlgorithm().getAlgorithm().getId(),
				basic.getTbsResponseData().getEncoded(), basic.getSignature().getOctets(), signer);
	}

	private static boolean verify(String sigAlgOid, byte[] data, byte[] sig, byte[] signerCert) throws Exception {
		if (SM3_WITH_SM2.equals(sigAlgOid)) {
			return JSm2Utils.verifySm2SignByCert(data, sig, signerCert);
		}
		// The OID is passed as the algorithm name, so an installed provider must map it to an
		// algorithm.
		Signature oSig = Signature.getInstance(sigAlgOid);
		oSig.initVerify(toX509(signerCert).getPublicKey());
		oSig.update(data);
		return oSig.verify(sig);
	}

	private static byte[] post(String url, byte[] request) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/ocsp-request");
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();
			// A non-200 status gives null, which check turns into -1.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
