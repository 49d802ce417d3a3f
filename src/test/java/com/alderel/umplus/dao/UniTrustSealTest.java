/*
 * Tests the seal calls on one BizSession that applies for an RSA and an SM2 certificate before
 * each test. A seal is made either by MakeSeal, from a picture file whose path is set on UniTrust,
 * or by ApplySeal, from base64 PNG data. The seals are then fetched, listed, verified, revoked and
 * checked by status. The second test checks refusals: a wrong password, a picture that is refused,
 * and missing keys.
 */
package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alderel.umplus.model.SealInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.util.encoders.Base64;

/** The seal calls: seals of two phone certificates, made by the UMSP stand-in from real pictures. */
@RunWith(RobolectricTestRunner.class)
public class UniTrustSealTest {
	private BizSession s;
	private String rsa;
	private String sm2;

	@Before
	public void setUp() throws Exception {
		s = new BizSession();
		rsa = s.applyCert("1", "pwd-rsa1");
		sm2 = s.applyCert("2", "pwd-sm21");
	}

	/**
	 * Builds the shared key/value pairs, with an empty picData when none is passed. It returns the
	 * sealID and fails the test with the whole reply on a nonzero code.
	 */
	private String makeSeal(String method, String certID, String pwd, String... picData) throws Exception {
		String[] kv = {"userType", "1", "userName", "张三", "id", BizSession.ID_NO, "sealName", "名章" + certID,
				"picType", "png", "certID", certID, "certPWD", pwd, "picData", picData.length > 0 ? picData[0] : ""};
		JSONObject jo = s.call(method, kv);
		assertEquals(jo.toString(), 0, jo.getInt("returnCode"));
		return jo.getJSONObject("result").getString("sealID");
	}

	@Test
	public void makesDownloadsListsVerifiesAndRevokesTwoSeals() throws Exception {
		// A 120 by 80 PNG written to a temporary file; the seal made from it reports picwidth
		// "120".
		File pic = File.createTempFile("seal", ".png");
		Files.write(pic.toPath(), Base64.decode(BizSession.png(120, 80)));
		s.uniTrust.setSealPicPath(pic.getPath());
		String a = makeSeal("MakeSeal", rsa, "pwd-rsa1");
		// The path is cleared before ApplySeal, which gets its picture as picData instead.
		s.uniTrust.setSealPicPath("");
		String b = makeSeal("ApplySeal", sm2, "pwd-sm21", BizSession.png(60, 60));
		// Asking for seal b under the RSA certificate gets 10053; under its own SM2 certificate it
		// returns picWidth "60".
		assertEquals(10053, s.call("GetSeal", "sealType", "1", "sealID", b, "certID", rsa).getInt("returnCode"));
		assertEquals("60", s.call("GetSeal", "sealType", "1", "sealID", b, "certID", sm2).getJSONObject("result")
				.getString("picWidth"));

		List<SealInfo> seals = s.typed(() -> s.uniTrust.getAcountAllSealInfos(s.query()));
		assertEquals(2, seals.size());
		SealInfo sealA = s.typed(() -> s.uniTrust.getAccountSealInfoByID(s.query("sealID", a)));
		assertEquals("120", sealA.getPicwidth());
		assertEquals(sealA.getSealsn(), s.typed(() -> s.uniTrust.getAccountSealInfoBySealSN(
				s.query("sealSN", sealA.getSealsn()))).getSealsn());
		assertEquals(sealA.getSealname(), s.typed(() -> s.uniTrust.getAccountSealInfoByCertSN(
				s.query("certSN", sealA.getCertsn()))).getSealname());
		// EnumSeals takes a raw query string, so the token is encoded with BizSession.enc first.
		assertEquals(2, s.call("EnumSeals", "tokenID=" + BizSession.enc(s.token)).getJSONObject("result")
				.getJSONArray("sealInfos").size());
		assertEquals(2, s.call("GetSealPics", "paperType", "1", "paperNO", BizSession.ID_NO).getJSONArray("result").size());
		// Both certificates have a seal, so none is listed without one; after the revocation below
		// there is one.
		assertEquals(0, s.typed(() -> s.uniTrust.getAcountAllCertsNoSeal(s.query())).size());

		assertTrue(JSONObject.fromObject(s.call("verifySeal", "sealID", a).getString("result")).getBoolean("valid"));
		assertEquals(0, s.call("setSealState", "certID", rsa, "sealState", "1").getInt("returnCode"));
		// setSealState stores 1 on the RSA certificate's local record.
		assertEquals(1, s.typed(() -> s.uniTrust.getAccountCertByID(s.query("certID", rsa))).getSealstate());
		assertEquals(0, s.call("RevokeSeal", "sealID", a, "sealType", "1", "certID", rsa).getInt("returnCode"));
		// Once revoked, seal a reports status "3" and verifySeal says it is not valid.
		assertEquals("3", s.call("QuerySealStatus", "sealType", "1", "sealID", a).getJSONObject("result")
				.getString("sealStatus"));
		assertFalse(JSONObject.fromObject(s.call("verifySeal", "sealID", a).getString("result")).getBoolean("valid"));
		assertEquals(1, s.typed(() -> s.uniTrust.getAcountAllCertsNoSeal(s.query())).size());
		// Setting the status of a revoked seal gets 10082.
		assertEquals(10082, s.call("SetSealStatus", "sealID", a, "sealType", "1", "certID", rsa, "sealStatus", "1")
				.getInt("returnCode"));
	}

	@Test
	public void refusesAWrongPasswordABadPictureAndMissingKeys() throws Exception {
		JSONObject jo = s.call("ApplySeal", "userType", "1", "userName", "张三", "id", BizSession.ID_NO, "sealName", "名章",
				"picType", "png", "certID", rsa, "certPWD", "wrong-pwd", "picData", BizSession.png(10, 10));
		// A wrong certPWD gets 10038 with a message mentioning 口令.
		assertEquals(10038, jo.getInt("returnCode"));
		assertTrue(jo.getString("returnMsg"), jo.getString("returnMsg").contains("口令"));
		jo = s.call("ApplySeal", "userType", "1", "userName", "张三", "id", BizSession.ID_NO, "sealName", "名章",
				"picType", "png", "certID", rsa, "certPWD", "pwd-rsa1", "picData", "bm90IGEgcGljdHVyZQ==");
		// The picData here is refused, and the message mentions 图片.
		assertTrue(jo.getString("returnMsg"), jo.getString("returnMsg").contains("图片"));
		// Leaving out picData gets 10001, as does QuerySealStatus without sealType.
		assertEquals(10001, s.call("ApplySeal", "userType", "1", "userName", "张三", "id", BizSession.ID_NO,
				"sealName", "名章", "picType", "png", "certID", rsa, "certPWD", "pwd-rsa1").getInt("returnCode"));
		assertEquals(10001, s.call("QuerySealStatus", "sealID", "1").getInt("returnCode"));
	}
}
