/*
 * Runs the certificate application calls against one BizSession and one RSA certificate. It reads
 * the app catalogue, opens two apps on the certificate, renews both and revokes the first. It then
 * checks the app information kept on the phone under the certificate's serial. Each assertion
 * depends on the calls before it, so their order matters.
 */
package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alderel.umplus.model.CertAppInfo;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The certificate application calls: the catalogue, and the two applications a certificate opens. */
@RunWith(RobolectricTestRunner.class)
public class UniTrustCertAppTest {

	/**
	 * The reply carries its payload as JSON text in result, so it is parsed a second time before
	 * the orgs array is read.
	 */
	private static JSONArray apps(JSONObject reply) {
		return JSONObject.fromObject(reply.getString("result")).getJSONArray("orgs");
	}

	@Test
	public void opensRenewsAndRevokesTwoApplicationsOfACertificate() throws Exception {
		BizSession s = new BizSession();
		String certID = s.applyCert("1", "pwd-rsa1");
		String certSN = s.typed(() -> s.uniTrust.getAccountCertByID(s.query("certID", certID))).getCertsn();
		JSONArray all = apps(s.call("QueryAllCertApp"));
		// Joins the first two catalogue OIDs as "oidA,oidB", the comma-separated form appOIDs
		// takes; split(",")[0] and [1] pick them back out. The catalogue must hold at least two
		// entries, or getJSONObject(1) throws.
		String oids = all.getJSONObject(0).getString("appOID") + "," + all.getJSONObject(1).getString("appOID");
		assertTrue(s.typed(() -> s.uniTrust.getAllCertAppInfo(s.query())).getCertAppInfos().contains(oids.split(",")[1]));

		assertEquals(0, s.call("ApplyCertAPP", "certID", certID, "appOIDs", oids).getInt("returnCode"));
		// A second application for the same two apps returns 10084, so this check relies on the
		// first application having succeeded.
		assertEquals(10084, s.call("ApplyCertAPP", "certID", certID, "appOIDs", oids).getInt("returnCode"));
		JSONArray opened = apps(s.call("QueryCertApp", "certID", certID));
		assertEquals(2, opened.size());
		// The first app's expiry before renewal, compared below as a string against the second
		// app's renewed expiry.
		String until = opened.getJSONObject(0).getString("notAfter");
		assertEquals(0, s.call("RenewCertApp", "certID", certID, "appOIDs", oids).getInt("returnCode"));
		assertEquals(0, s.call("RevokeCertApp", "certID", certID, "appOIDs", oids.split(",")[0]).getInt("returnCode"));
		opened = apps(s.call("QueryCertApp", "certID", certID));
		// Only the first OID was revoked; its entry now reports status "3", and the second entry's
		// later notAfter shows the renewal took effect.
		assertEquals("3", opened.getJSONObject(0).getString("status"));
		assertTrue(opened.getJSONObject(1).getString("notAfter").compareTo(until) > 0);

		// the phone keeps what QueryCertApp got, and what a host sets
		CertAppInfo kept = s.typed(() -> s.uniTrust.getCertAppInfoByID(s.query("certID", certID)));
		assertEquals(certSN, kept.getCertSN());
		assertEquals(0, s.call("setCertAppInfoByCertSN", "certSN", certSN, "certAPPInfo", "{\"orgs\":[]}")
				.getInt("returnCode"));
		assertEquals("{\"orgs\":[]}", s.typed(() -> s.uniTrust.getCertAppInfoByCertSN(s.query("certSN", certSN)))
				.getCertAppInfos());
		// An unknown serial gives null rather than an empty record.
		assertNull(s.typed(() -> s.uniTrust.getCertAppInfoByCertSN(s.query("certSN", "0badc0de"))));
		// An unknown certID gives 10084, and leaving out appOIDs gives 10001.
		assertEquals(10084, s.call("RenewCertApp", "certID", "9999", "appOIDs", oids).getInt("returnCode"));
		assertEquals(10001, s.call("ApplyCertAPP", "certID", certID).getInt("returnCode"));
	}
}
