/*
 * Drives the business-record calls on one BizSession. It uploads records, signs a signing job
 * locally with the account's RSA private key, and makes an e-business-licence QR code for an
 * organisation added on the spot. It also sends an SMS notice. UmspBizServer is used directly to
 * plant the signing job and to read the account's records, which is where the QR code serial is
 * found.
 */
package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;

import com.alderel.umplus.model.Cert;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.util.encoders.Base64;

import standin.UmspBizServer;

/** The business record calls: records, signing jobs, e-business-licence QR codes, SMS notices. */
@RunWith(RobolectricTestRunner.class)
public class UniTrustRecordTest {

	@Test
	public void recordsSigningJobsLicenceCodesAndNotices() throws Exception {
		BizSession s = new BizSession();
		// A bizTime in date-and-clock form is accepted, free text such as "yesterday" gets 10084,
		// and leaving out bizTime and message gets 10001.
		assertEquals(0, s.call("UploadRecord", "bizType", "login", "bizTime", "2024-05-06 07:08:09", "message", "ok")
				.getInt("returnCode"));
		assertEquals(10084, s.call("UploadRecord", "bizType", "login", "bizTime", "yesterday").getInt("returnCode"));
		assertEquals(10001, s.call("UploadRecord", "bizType", "login").getInt("returnCode"));

		// a signing job for the account's certificate: the data, then its signature
		String certID = s.applyCert("1", "pwd-rsa1");
		Cert cert = new CertDao(RuntimeEnvironment.getApplication()).getCertByID(Integer.parseInt(certID));
		// Plants a job bound to the certificate's text and returns the job number GetSignBizData
		// takes.
		String bizNO = UmspBizServer.putSignBiz("合同摘要", cert.getCertificate());
		JSONObject job = JSONObject.fromObject(s.call("GetSignBizData", "signBizNO", bizNO).getString("result"));
		Signature sig = Signature.getInstance("SHA256withRSA");
		// The private key comes from the local Cert row as base64 PKCS#8, so the signature is made
		// on the phone with the key the application stored.
		sig.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(cert.getPrivatekey()))));
		// Signs the exact data string the job returned, as UTF-8 bytes.
		sig.update(job.getString("data").getBytes("UTF-8"));
		// A bogus signValue gets 10084; the real base64 signature makes the job status "1".
		assertEquals(10084, s.call("UploadSignValue", "signBizNO", bizNO, "signValue", "AAAA").getInt("returnCode"));
		assertEquals("1", JSONObject.fromObject(s.call("UploadSignValue", "signBizNO", bizNO,
				"signValue", new String(Base64.encode(sig.sign()))).getString("result")).getString("status"));

		// an organisation's e-business licence shown as a QR code, then checked
		String credit = "9131" + s.account;
		s.call("AddOrgInfo", "orgName", "甲公司", "paperType", "2", "paperNO", credit, "certification", "0",
				"LRName", "张三", "LRPaperType", "1", "LRPaperNO", BizSession.ID_NO);
		assertEquals(0, s.call("EBLManage", "bizType", "1", "creditNumber", credit).getInt("returnCode"));
		JSONArray records = UmspBizServer.recordsOf(s.account);
		// The QR code serial is read from the message of the account's latest record, so EBLManage
		// must be the most recent recorded call.
		String qrCodeSN = records.getJSONObject(records.size() - 1).getString("message");
		assertEquals("甲公司", JSONObject.fromObject(s.call("GetQRCodeInfo", "qrCodeSN", qrCodeSN).getString("result"))
				.getString("orgName"));
		assertEquals(0, s.call("EBLManage", "bizType", "2", "QRContent", qrCodeSN).getInt("returnCode"));
		// bizType "2" checks the QR content: the real serial is accepted, "bogus" gets 10084.
		assertEquals(10084, s.call("EBLManage", "bizType", "2", "QRContent", "bogus").getInt("returnCode"));

		assertEquals(s.account, JSONObject.fromObject(s.call("SendSMSNotify", "mobile", s.account, "notifyType", "1")
				.getString("result")).getString("mobile"));
		// The notice echoes the account's mobile, and "12345" as a mobile gets 10084.
		assertEquals(10084, s.call("SendSMSNotify", "mobile", "12345", "notifyType", "1").getInt("returnCode"));
		// no application holds a licence
		assertEquals("false", s.call("IsValidApplication", "appID", "APP1").getString("result"));
	}
}
