/*
 * Tests the organisation calls on a BizSession whose account is certified before each test. Before
 * each test, setUp registers two organisations with AddOrgInfo. For ORG_A the legal
 * representative's paper number is the account's own; ORG_B names someone else. The first test
 * counts authenticated organisations while it steps through authentication, verification, lookup,
 * the legal-representative MAC check and deletion. The second test verifies ORG_A by a transfer
 * amount read straight from UmspBizServer.
 */
package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;

import com.alderel.umplus.model.OrgInfo;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UmspBizServer;

/** The organisation calls: two organisations registered with the UMSP stand-in and kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class UniTrustOrgTest {
	private static final String ORG_A = "甲贸易有限公司";
	private static final String ORG_B = "乙科技有限公司";
	private BizSession s;
	private String paperA;
	private String paperB;

	@Before
	public void setUp() throws Exception {
		s = new BizSession();
		s.certify("张三");
		// unique per run: the register outlives a test
		paperA = "9131" + s.account;
		paperB = "9144" + s.account;
		// ORG_A's legal representative uses BizSession.ID_NO, which is what lets VerifyOrg succeed
		// for it below.
		assertEquals(0, addOrg(ORG_A, paperA, "张三", BizSession.ID_NO));
		assertEquals(0, addOrg(ORG_B, paperB, "李四", "310101198001010019"));
	}

	/**
	 * Registers with certification "0" and returns only the return code.
	 */
	private int addOrg(String name, String paperNO, String lrName, String lrPaperNO) throws Exception {
		return s.call("AddOrgInfo", "orgName", name, "paperType", "2", "paperNO", paperNO, "certification", "0",
				"LRName", lrName, "LRPaperType", "1", "LRPaperNO", lrPaperNO).getInt("returnCode");
	}

	private JSONObject authOrg(String name, String paperNO, String lrName, String lrPaperNO) throws Exception {
		return s.call("AuthOrg", "orgName", name, "paperType", "2", "paperNO", paperNO, "LRName", lrName,
				"LRPaperType", "1", "LRPaperNO", lrPaperNO);
	}

	/**
	 * The number of organisations the account has authenticated, read through the typed
	 * getAcountAllAuthOrgInfos.
	 */
	private int authCount() throws Exception {
		return s.typed(() -> s.uniTrust.getAcountAllAuthOrgInfos(s.query())).size();
	}

	@Test
	public void authenticatesVerifiesListsAndDeletesTwoOrganisations() throws Exception {
		assertEquals(2, s.typed(() -> s.uniTrust.getAcountAllOrgInfos(s.query())).size());
		assertEquals(0, authCount());
		// A wrong legal-representative name makes result false and adds nothing to the count.
		assertEquals(false, authOrg(ORG_B, paperB, "王五", "310101198001010019").getBoolean("result"));
		assertEquals(0, authCount());
		assertEquals(true, authOrg(ORG_B, paperB, "李四", "310101198001010019").getBoolean("result"));
		assertEquals(1, authCount());
		// the account's real name is the legal representative's: VerifyOrg certifies
		JSONObject verified = s.call("VerifyOrg", "orgName", ORG_A, "paperType", "2", "paperNO", paperA);
		assertEquals("张三", JSONObject.fromObject(verified.getString("result")).getString("LRName"));
		// A successful VerifyOrg also counts as an authentication, raising the count from 1 to 2.
		assertEquals(2, authCount());
		assertEquals(ORG_B, JSONObject.fromObject(s.call("GetOrgInfo", "paperType", "2", "paperNO", paperB)
				.getString("result")).getString("orgName"));
		OrgInfo org = s.typed(() -> s.uniTrust.getOrgInfoByCommonName(s.query("commonName", ORG_A)));
		assertEquals(BizSession.ID_NO, org.getLrPaperNo());

		// The MAC from s.mac for the account is accepted for paperA; a fixed "000000" for paperB
		// gets 10084.
		assertEquals(0, s.call("AuthLRByMAC", "paperType", "2", "paperNO", paperA, "MAC", s.mac(s.account))
				.getInt("returnCode"));
		assertEquals(10084, s.call("AuthLRByMAC", "paperType", "2", "paperNO", paperB, "MAC", "000000")
				.getInt("returnCode"));
		// Deleting ORG_B twice: the second call gets 10058, and one organisation is left.
		assertEquals(0, s.call("deleteOrgInfoByCommonName", "commonName", ORG_B, "accountName", s.account)
				.getInt("returnCode"));
		assertEquals(10058, s.call("deleteOrgInfoByCommonName", "commonName", ORG_B, "accountName", s.account)
				.getInt("returnCode"));
		assertEquals(1, s.typed(() -> s.uniTrust.getAcountAllOrgInfos(s.query())).size());
		// A name that does not belong to paperA gets 10081; AuthOrg without the LR keys gets
		// 10001.
		assertEquals(10081, s.call("VerifyOrg", "orgName", "丙公司", "paperType", "2", "paperNO", paperA)
				.getInt("returnCode"));
		assertEquals(10001, s.call("AuthOrg", "orgName", ORG_A, "paperType", "2", "paperNO", paperA)
				.getInt("returnCode"));
	}

	@Test
	public void verifiesAnOrganisationByTheAmountOfATransfer() throws Exception {
		// GetBankList returns four banks.
		assertEquals(4, s.call("GetBankList").getJSONArray("result").size());
		JSONObject applied = JSONObject.fromObject(s.call("ApplyOrgPay", "paperType", "2", "paperNO", paperA,
				"orgBankName", "工商银行上海分行", "orgBankNO", "6222020200001234567", "bankID", "102").getString("result"));
		// txSN names the transfer; AuthOrgPay and UmspBizServer.transferAmount both key on it.
		String txSN = applied.getString("txSN");
		// A guessed amount gets 10084, and QueryOrgPay still reports status "1".
		assertEquals(10084, s.call("AuthOrgPay", "txSN", txSN, "amount", "1.00").getInt("returnCode"));
		assertEquals("1", JSONObject.fromObject(s.call("QueryOrgPay", "paperType", "2", "paperNO", paperA)
				.getString("result")).getString("status"));
		// The amount the server actually recorded for txSN is accepted, and the status moves to
		// "2".
		assertEquals(0, s.call("AuthOrgPay", "txSN", txSN, "amount", UmspBizServer.transferAmount(txSN))
				.getInt("returnCode"));
		assertEquals("2", JSONObject.fromObject(s.call("QueryOrgPay", "paperType", "2", "paperNO", paperA)
				.getString("result")).getString("status"));
		// Unknown bankID "999" gets 10084 even for a paper number that already has a transfer.
		assertEquals(10084, s.call("ApplyOrgPay", "paperType", "2", "paperNO", paperA, "orgBankName", "x",
				"orgBankNO", "6222020200001234567", "bankID", "999").getInt("returnCode"));
	}
}
