/*
 * Checks OrgInfoDao against the Robolectric application's storage. It adds three organisations for
 * two account names, lists them by account, lists only the certified ones, finds one by a common
 * name that contains an apostrophe, and deletes it by that name.
 */
package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alderel.umplus.model.OrgInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrgInfoDaoTest {

	/**
	 * paperNo is built from the name's length, for example "Other Co" gives "91318", so the three
	 * names get distinct numbers.
	 */
	private static OrgInfo org(String name, int certification) {
		OrgInfo org = new OrgInfo();
		org.setCommonName(name);
		org.setPaperNo("9131" + name.length());
		org.setCertification(certification);
		org.setLrName("Zhang San");
		return org;
	}

	@Test
	public void keepsOrganisationsPerAccountAndFindsThemByName() {
		OrgInfoDao dao = new OrgInfoDao(RuntimeEnvironment.getApplication());
		dao.addOrgInfo(org("O'Brien Trading", 1), "alice", "u1");
		dao.addOrgInfo(org("Unverified Ltd", 0), "alice", "u1");
		dao.addOrgInfo(org("Other Co", 1), "bob", "u2");

		List<OrgInfo> alice = dao.getOrgInfosByActName("alice");
		assertEquals(2, alice.size());
		// Only one of alice's two organisations, the one added with certification 1, counts as
		// authorised.
		assertEquals(1, dao.getAuthOrgInfosByActName("alice").size());
		OrgInfo found = dao.getOrgInfoByCommonName("O'Brien Trading");
		assertEquals("Zhang San", found.getLrName());
		assertEquals("alice", found.getAccountName());

		// After deletion the name no longer resolves, and alice keeps only her other organisation.
		dao.deleteOrgInfoByCommonName("O'Brien Trading");
		assertNull(dao.getOrgInfoByCommonName("O'Brien Trading"));
		assertEquals(1, dao.getOrgInfosByActName("alice").size());
	}
}
