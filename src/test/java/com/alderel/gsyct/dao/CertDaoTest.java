/*
 * Checks that CertDao.fixCertPwd writes the new hash even after an update has stored a hash that
 * matches neither argument.
 */
package com.alderel.gsyct.dao;

import static org.junit.Assert.assertEquals;

import com.alderel.umplus.model.Cert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CertDaoTest {

	@Test
	public void fixCertPwdReplacesTheHashTheSdkResetLeft() {
		CertDao dao = new CertDao(RuntimeEnvironment.getApplication());
		Cert cert = new Cert();
		cert.setCertsn("0a1b");
		cert.setCerthash("old");
		int id = dao.addCert(cert, "13800000000");
		// the SDK's ResetCertPWD has already stored a hash of its own
		cert = dao.getCertByID(id);
		cert.setCerthash("sdk");
		dao.updateCert(cert);

		// The stored hash is now "sdk", which is neither argument, yet the new hash must still
		// replace it.
		dao.fixCertPwd(id, "new", "old");
		assertEquals("new", dao.getCertByID(id).getCerthash());
	}
}
