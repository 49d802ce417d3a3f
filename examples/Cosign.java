package examples;

import android.app.Activity;

import com.alderel.jshcaucmstd.JShcaUcmStd;
import com.alderel.jshcaucmstd.JShcaUcmStdRes;

import java.math.BigInteger;
import java.util.Base64;

import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.gm.GMNamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.ParametersWithID;
import org.spongycastle.crypto.signers.SM2Signer;

/**
 * The co-signing key container (JShcaUcmStd) as a host app uses it: connect to the UCM server,
 * make an SM2 key pair split between the phone and the server under a PIN, make a PKCS#10 for it,
 * sign a message and check the signature with the public key alone, change the PIN, delete the
 * container.
 */
public class Cosign {

	/** The UCM server of this machine's stand-ins. */
	static final String UCM_URL = "http://127.0.0.1:18080";

	public static void run(Activity host) throws Exception {
		JShcaUcmStd ucm = JShcaUcmStd.getIntence(host.getApplication(), host);
		check("init", ucm.doInitService(UCM_URL, "cosign-example"));

		JShcaUcmStdRes key = ucm.genSM2KeyPairWithPin("123456");
		check("key pair", key.retCode);
		String cid = key.containerid;
		System.out.println("container " + cid + ", public key " + key.response);

		JShcaUcmStdRes p10 = ucm.genSM2PKCS10WithCID(cid, "123456", "CN=Cosign Example,O=Alderel,C=CN");
		check("PKCS#10", p10.retCode);
		System.out.println("PKCS#10: " + p10.response);

		byte[] msg = "pay 100.00 to Alice".getBytes("UTF-8");
		JShcaUcmStdRes sig = ucm.doSM2SignatureWithCID(cid, "123456", msg, 0);
		check("signature", sig.retCode);
		System.out.println("signature " + sig.response);
		System.out.println("verifies with the public key: " + verify(key.response, msg, sig.response));

		System.out.println("wrong PIN: " + ucm.verifyUserPinWithCID(cid, "000000"));
		check("change PIN", ucm.changeUserPinWithCID(cid, "123456", "654321"));
		System.out.println("sign with the old PIN: " + ucm.doSM2SignatureWithCID(cid, "123456", msg, 0).retCode);
		JShcaUcmStdRes sig2 = ucm.doSM2SignatureWithCID(cid, "654321", msg, 0);
		check("signature with the new PIN", sig2.retCode);
		System.out.println("verifies with the public key: " + verify(key.response, msg, sig2.response));

		check("delete", ucm.delSM2ContainerWithCID(cid, "654321"));
		System.out.println("sign after delete: " + ucm.doSM2SignatureWithCID(cid, "654321", msg, 0).retCode);
		check("close", ucm.doCloseService());
	}

	private static void check(String step, int retCode) {
		System.out.println(step + ": " + retCode);
		if (retCode != 0) {
			throw new IllegalStateException(step + " failed with " + retCode);
		}
	}

	/** Standard SM2 verification (user ID 1234567812345678) with the 65-byte public key. */
	private static boolean verify(String pubB64, byte[] msg, String sigB64) {
		X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
		ECPublicKeyParameters pub = new ECPublicKeyParameters(sm2.getCurve().decodePoint(Base64.getDecoder().decode(pubB64)),
				new ECDomainParameters(sm2.getCurve(), sm2.getG(), sm2.getN(), sm2.getH()));
		ASN1Sequence rs = ASN1Sequence.getInstance(Base64.getDecoder().decode(sigB64));
		BigInteger r = ASN1Integer.getInstance(rs.getObjectAt(0)).getValue();
		BigInteger s = ASN1Integer.getInstance(rs.getObjectAt(1)).getValue();
		SM2Signer verifier = new SM2Signer();
		verifier.init(false, new ParametersWithID(pub, "1234567812345678".getBytes()));
		return verifier.verifySignature(msg, r, s);
	}
}
