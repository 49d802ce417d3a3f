package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import net.sf.json.JSONObject;

import org.robolectric.Robolectric;
import org.spongycastle.util.encoders.Base64;

import standin.Servers;

/** A host app with an account logged in at the UMSP stand-in, making SDK calls for it. */
final class BizSession {
	static final String ID_NO = "110101199003074514";
	private static final Random RANDOM = new Random();

	final UniTrust uniTrust;
	final String account;
	final String token;

	BizSession() throws Exception {
		Servers.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		uniTrust = new UniTrust(host, false);
		call("LoadLicense", "appID=APP1&authKeyID=K1&appPackageName=com.host&sigAlg=SHA256withRSA&signature=c2ln");
		account = "139" + String.format("%08d", RANDOM.nextInt(100000000));
		call("RegisterPersonalAccount", "accountName=" + account + "&MAC=" + mac(account) + "&appID=APP1");
		token = call("LoginByMAC", "accountName=" + account + "&MAC=" + mac(account) + "&appID=APP1")
				.getJSONObject("result").getString("tokenID");
	}

	String mac(String mobile) throws Exception {
		return call("GetMAC", "mobile=" + mobile + "&MACType=2&appID=APP1").getJSONObject("result").getString("MAC");
	}

	/** A UniTrust call answered in JSON; the query's values are URL-encoded here, tokenID added. */
	JSONObject call(String method, String... keyValues) throws Exception {
		StringBuilder sb = new StringBuilder("tokenID=" + enc(token));
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			sb.append('&').append(keyValues[i]).append('=').append(enc(keyValues[i + 1]));
		}
		return call(method, sb.toString());
	}

	JSONObject call(String method, String query) throws Exception {
		return JSONObject.fromObject(SdkCall.run(
				() -> (String) UniTrust.class.getMethod(method, String.class).invoke(uniTrust, query)));
	}

	/** A UniTrust call answering a model object. */
	<T> T typed(Callable<T> call) throws Exception {
		return SdkCall.run(call);
	}

	/** The query of the typed calls: tokenID, accountName and more. */
	String query(String... keyValues) throws Exception {
		StringBuilder sb = new StringBuilder("tokenID=" + enc(token) + "&accountName=" + account);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			sb.append('&').append(keyValues[i]).append('=').append(enc(keyValues[i + 1]));
		}
		return sb.toString();
	}

	/** Sets the account's real name (LRName of the organisations it registers). */
	void certify(String name) throws Exception {
		JSONObject jo = call("SetAccountCertification", "commonName", name, "paperType", "1", "paperNO", ID_NO,
				"certification", "2");
		assertEquals(jo.toString(), 0, jo.getInt("returnCode"));
	}

	/** A phone certificate of the account: its certID. */
	String applyCert(String certType, String pwd) throws Exception {
		JSONObject jo = call("ApplyCert", "commonName", "张三", "paperType", "1", "paperNO", ID_NO, "certType", certType,
				"certPWD", pwd, "validity", "2");
		assertEquals(jo.toString(), 0, jo.getInt("returnCode"));
		return jo.getJSONObject("result").getString("certID");
	}

	/** A PNG picture of the size given, Base64. */
	static String png(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < width; x++) {
			image.setRGB(x, height / 2, Color.RED.getRGB());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new String(Base64.encode(out.toByteArray()));
	}

	static String enc(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}
}
