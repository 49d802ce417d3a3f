/*
 * Stand-in: the native library libshcaGmSecKit.so behind com.alderel.shcagmseckit.shcaGmSecKit
 * (the client half of two-party SM2 co-signing) cannot be had. This Robolectric shadow replaces
 * the natives that JShcaUcmStd calls with the same work in Java, on Spongy Castle:
 * - a random generator seeded with SHA-512 of the seed, with the server's random bytes mixed in;
 * - the client key share d1 (P1 = d1^-1 * G) and the check of the joint key the server returns;
 * - the client signature share (k1, Q1 = k1 * G, e = SM3(Z || M)) and the assembly of the final
 *   signature s = d1*k1*s2 + d1*s3 - r from the server's (r, s2, s3);
 * - SM2 encryption to a certificate's key, in DER (x, y, hash, cipher).
 * The server half is UcmServer; the SM2 arithmetic both use is in UcmSm2. Scalars travel as hex, points and bytes as Base64.
 */
package standin;

import com.alderel.shcagmseckit.shcaGmSecKit;
import com.alderel.sm2utils.JSm2Utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.crypto.digests.SM3Digest;
import org.spongycastle.crypto.engines.SM2Engine;
import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.encoders.Hex;

@Implements(shcaGmSecKit.class)
public class ShadowShcaGmSecKit {

	private static SecureRandom drbg;

	/** Seeds the generator with SHA-512 of seed; 0, or -1 without a seed. */
	@Implementation
	protected int priUCM_InitializeHandleWithSeed(byte[] seed) throws Exception {
		if (seed == null || seed.length == 0) {
			return -1;
		}
		SecureRandom rnd = SecureRandom.getInstance("SHA1PRNG");
		rnd.setSeed(MessageDigest.getInstance("SHA-512").digest(seed));
		drbg = rnd;
		return 0;
	}

	@Implementation
	protected int priUCM_UninitializeHandle() {
		drbg = null;
		return 0;
	}

	/** Self-test on the standard vectors of SM3 and SM4 and an SM2 round trip; 0 when all pass. */
	@Implementation
	protected int priUCM_Quick_Test(String jsonReq) throws Exception {
		byte[] seed = Base64.getDecoder().decode(new JSONObject(jsonReq).getString("seed"));
		if (seed.length == 0) {
			return 1;
		}
		if (!Arrays.equals(sm3("abc".getBytes()),
				Hex.decode("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0"))) {
			return 2;
		}
		byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
		byte[] out = new byte[16];
		SM4Engine sm4 = new SM4Engine();
		sm4.init(true, new KeyParameter(key));
		sm4.processBlock(key, 0, out, 0);
		if (!Arrays.equals(out, Hex.decode("681edf34d206965e86b3e94f536e4246"))) {
			return 3;
		}
		SecureRandom rnd = new SecureRandom(seed);
		BigInteger d = UcmSm2.randomScalar(rnd);
		byte[] e = sm3(seed);
		BigInteger k = UcmSm2.randomScalar(rnd);
		BigInteger r = new BigInteger(1, e).add(UcmSm2.G.multiply(k).normalize().getAffineXCoord().toBigInteger())
				.mod(UcmSm2.N);
		BigInteger s = d.add(BigInteger.ONE).modInverse(UcmSm2.N).multiply(k.subtract(r.multiply(d))).mod(UcmSm2.N);
		return UcmSm2.verify(UcmSm2.G.multiply(d), e, r, s) ? 0 : 4;
	}

	/** Mixes the server's random bytes into the generator. */
	@Implementation
	protected void priSetRandBytesFromServer(byte[] rnd) {
		if (drbg != null && rnd != null) {
			drbg.setSeed(rnd);
		}
	}

	/** The client key share: d1, its inverse and P1 = d1^-1 * G; null before initialisation. */
	@Implementation
	protected String priUCM_Client_CreateSM2SignKey4Share() throws Exception {
		if (drbg == null) {
			return null;
		}
		BigInteger d1 = UcmSm2.randomScalar(drbg);
		BigInteger d1Inv = d1.modInverse(UcmSm2.N);
		JSONObject o = new JSONObject();
		o.put("p1", UcmSm2.b64(UcmSm2.G.multiply(d1Inv)));
		o.put("d1", UcmSm2.hex(d1));
		o.put("d1_inv", UcmSm2.hex(d1Inv));
		return o.toString();
	}

	/**
	 * Checks the joint key pubkey against the client's share and the server's credential (its
	 * share's point D2 = d2^-1 * G): d1 * d1_inv = 1, P1 = d1_inv * G and pubkey + G = d1_inv * D2.
	 * 0 when all hold.
	 */
	@Implementation
	protected int priUCM_ClientVerifySM2KeyShares(String jsonReq) throws Exception {
		JSONObject o = new JSONObject(jsonReq);
		BigInteger d1 = new BigInteger(o.getString("d1"), 16);
		BigInteger d1Inv = new BigInteger(o.getString("d1_inv"), 16);
		ECPoint p1 = UcmSm2.point(o.getString("p1"));
		ECPoint pub = UcmSm2.point(o.getString("pubkey"));
		ECPoint d2Point = UcmSm2.point(o.getString("cl"));
		if (pub == null || p1 == null || d2Point == null || pub.isInfinity()) {
			return 1;
		}
		if (!d1.multiply(d1Inv).mod(UcmSm2.N).equals(BigInteger.ONE) || !UcmSm2.G.multiply(d1Inv).equals(p1)) {
			return 2;
		}
		return pub.add(UcmSm2.G).equals(d2Point.multiply(d1Inv)) ? 0 : 3;
	}

	/** The client's signature share: k1, Q1 = k1 * G and e = SM3(Z || message). */
	@Implementation
	protected String priUCM_Client_CreateSM2SigShareWithPubKey(String jsonReq) throws Exception {
		if (drbg == null) {
			return null;
		}
		JSONObject in = new JSONObject(jsonReq);
		ECPoint pub = UcmSm2.point(in.getString("pubkey"));
		if (pub == null) {
			return null;
		}
		byte[] message = Base64.getDecoder().decode(in.getString("message"));
		BigInteger k1 = UcmSm2.randomScalar(drbg);
		JSONObject o = new JSONObject();
		o.put("k1", UcmSm2.hex(k1));
		o.put("digest", Base64.getEncoder().encodeToString(UcmSm2.digest(pub, message)));
		o.put("q1", UcmSm2.b64(UcmSm2.G.multiply(k1)));
		return o.toString();
	}

	/** s = d1*k1*s2 + d1*s3 - r mod n; the signature as DER SEQUENCE { r, s }, or null. */
	@Implementation
	protected String priUCM_Client_AssemblySM2SigEncode(String jsonReq) throws Exception {
		JSONObject in = new JSONObject(jsonReq);
		BigInteger d1;
		try {
			d1 = new BigInteger(in.getString("d1"), 16);
		} catch (Exception e) {
			return null;
		}
		BigInteger n = UcmSm2.N;
		BigInteger r = new BigInteger(in.getString("r"), 16);
		BigInteger k1 = new BigInteger(in.getString("k1"), 16);
		BigInteger s2 = new BigInteger(in.getString("s2"), 16);
		BigInteger s3 = new BigInteger(in.getString("s3"), 16);
		BigInteger s = d1.multiply(k1).multiply(s2).add(d1.multiply(s3)).subtract(r).mod(n);
		if (s.signum() == 0 || r.add(s).equals(n)) {
			return null;
		}
		byte[] sig = new DERSequence(new ASN1Integer[] { new ASN1Integer(r), new ASN1Integer(s) }).getEncoded();
		JSONObject o = new JSONObject();
		o.put("sig", Base64.getEncoder().encodeToString(sig));
		return o.toString();
	}

	/** SM2 encryption of raw to the certificate's key, as DER (x, y, hash, cipher); null on error. */
	@Implementation
	protected byte[] priUCM_Sm2EncryptWithCert(byte[] bCert, byte[] raw) {
		try {
			byte[] key = Certificate.getInstance(bCert).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			ECPublicKeyParameters pub = new ECPublicKeyParameters(UcmSm2.CURVE.decodePoint(key), UcmSm2.DOMAIN);
			SM2Engine engine = new SM2Engine();
			engine.init(true, new ParametersWithRandom(pub, drbg != null ? drbg : new SecureRandom()));
			byte[] c = engine.processBlock(raw, 0, raw.length);
			// this Spongy Castle writes C1 C2 C3; the envelope wants C1 C3 C2
			int n = raw.length;
			byte[] c1c3c2 = new byte[c.length];
			System.arraycopy(c, 0, c1c3c2, 0, 65);
			System.arraycopy(c, 65 + n, c1c3c2, 65, 32);
			System.arraycopy(c, 65, c1c3c2, 97, n);
			return JSm2Utils.toAns1EncodeWithSM2Cipher(c1c3c2);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] sm3(byte[] data) {
		SM3Digest d = new SM3Digest();
		d.update(data, 0, data.length);
		byte[] md = new byte[32];
		d.doFinal(md, 0);
		return md;
	}
}
