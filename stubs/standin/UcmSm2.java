/*
 * Stand-in support: the SM2 arithmetic shared by the two stand-in halves of co-signing, the
 * shcaGmSecKit shadow (client) and UcmServer (server), on Spongy Castle's sm2p256v1 curve.
 */
package standin;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Base64;

import org.spongycastle.asn1.gm.GMNamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.digests.SM3Digest;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.math.ec.ECCurve;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.BigIntegers;

final class UcmSm2 {

	static final X9ECParameters PARAMS = GMNamedCurves.getByName("sm2p256v1");
	static final ECCurve CURVE = PARAMS.getCurve();
	static final ECPoint G = PARAMS.getG();
	static final BigInteger N = PARAMS.getN();
	static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE, G, N, PARAMS.getH());
	/** The default SM2 user ID. */
	static final byte[] USER_ID = "1234567812345678".getBytes();

	private UcmSm2() {
	}

	/** A scalar in [1, n-1]. */
	static BigInteger randomScalar(SecureRandom rnd) {
		BigInteger k;
		do {
			k = new BigInteger(N.bitLength(), rnd);
		} while (k.signum() == 0 || k.compareTo(N) >= 0);
		return k;
	}

	static String hex(BigInteger v) {
		return v.toString(16);
	}

	/** Base64 of the uncompressed point 04 || x || y. */
	static String b64(ECPoint p) {
		return Base64.getEncoder().encodeToString(p.normalize().getEncoded(false));
	}

	/** The point of a Base64 04 || x || y, or null when it is not one on the curve. */
	static ECPoint point(String b64) {
		try {
			return CURVE.decodePoint(Base64.getDecoder().decode(b64));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** e = SM3(Z || message), Z = SM3(ENTL || ID || a || b || Gx || Gy || Px || Py). */
	static byte[] digest(ECPoint pub, byte[] message) {
		ECPoint p = pub.normalize();
		SM3Digest d = new SM3Digest();
		int bits = USER_ID.length * 8;
		d.update((byte) (bits >> 8));
		d.update((byte) bits);
		d.update(USER_ID, 0, USER_ID.length);
		for (BigInteger v : new BigInteger[] { CURVE.getA().toBigInteger(), CURVE.getB().toBigInteger(),
				G.getAffineXCoord().toBigInteger(), G.getAffineYCoord().toBigInteger(),
				p.getAffineXCoord().toBigInteger(), p.getAffineYCoord().toBigInteger() }) {
			d.update(BigIntegers.asUnsignedByteArray(32, v), 0, 32);
		}
		byte[] z = new byte[32];
		d.doFinal(z, 0);
		d.update(z, 0, 32);
		d.update(message, 0, message.length);
		byte[] e = new byte[32];
		d.doFinal(e, 0);
		return e;
	}

	/** SM2 verification of (r, s) on the digest e under the key pub. */
	static boolean verify(ECPoint pub, byte[] e, BigInteger r, BigInteger s) {
		if (r.signum() <= 0 || r.compareTo(N) >= 0 || s.signum() <= 0 || s.compareTo(N) >= 0) {
			return false;
		}
		BigInteger t = r.add(s).mod(N);
		if (t.signum() == 0) {
			return false;
		}
		ECPoint xy = G.multiply(s).add(pub.multiply(t)).normalize();
		return new BigInteger(1, e).add(xy.getAffineXCoord().toBigInteger()).mod(N).equals(r);
	}
}
