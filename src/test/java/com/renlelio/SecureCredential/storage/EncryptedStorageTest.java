/*
 * Exercises EncryptedDatabase and PdfTokenCache, which both need a credential stored for the user
 * before they work. setUp resets the SDK and reads the device ID. storeCredential then makes a key
 * pair in container "alias" and saves a certificate for its public key under a key built from
 * user, device ID and method. The database tests open fresh instances to show that the stored key
 * is read again, and the PDF test changes the server address to show that the password is answered
 * from the cache.
 */
package com.renlelio.SecureCredential.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.SoftMethods;
import com.renlelio.SecureCredential.TestSdk;
import com.renlelio.base.se.a.b;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Servers;

/** The encrypted database and the PDF token cache, keyed by the user's credential. */
@RunWith(RobolectricTestRunner.class)
@Config(application = b.class)
public class EncryptedStorageTest {

	/**
	 * Every credential lookup here is keyed by this user and METHOD.
	 */
	private static final String USER = "user-7";
	private static final String METHOD = "1";

	private Context context;
	private String deviceId;

	@Before
	public void setUp() throws Exception {
		TestSdk.reset();
		context = RuntimeEnvironment.getApplication();
		new EncryptedDatabase(context, true, null);
		// The device ID is part of the credential key, so it is read before storeCredential needs
		// it.
		deviceId = new CredentialService(context).getDeviceId(context);
	}

	/** A container "alias" with an SM2 key, its certificate stored as the user's credential. */
	private void storeCredential() throws Exception {
		// Returns the public key bytes the certificate below is issued for.
		byte[] spki = SoftMethods.getInstance().GenKeyPair(103, "123456", "alias");
		// commit writes at once, so the next initDatabase call sees the credential.
		context.getSharedPreferences(KeyStorage.PREFERENCES, Context.MODE_PRIVATE).edit().putString(
				KeyStorage.CREDENTIAL + CredentialService.buildCredential(USER, deviceId, METHOD),
				TestSdk.certificate("CN=User 7", TestSdk.sm2Key(spki))).commit();
	}

	@Test
	public void databaseOpensAgainWithItsStoredKey() throws Exception {
		// With no credential stored, initDatabase returns -10.
		assertEquals(-10, new EncryptedDatabase(context, true, null).initDatabase("notes", "alias", USER, METHOD));
		storeCredential();
		EncryptedDatabase db = new EncryptedDatabase(context, true, null);
		// With the credential, it returns 0 and stores the database key.
		assertEquals(0, db.initDatabase("notes", "alias", USER, METHOD));
		db.executeSql("create table note(text)");
		assertEquals(Long.valueOf(1), db.executeSql("insert into note values('first')"));

		// A new instance must read the same stored key to open the rows written above.
		EncryptedDatabase again = new EncryptedDatabase(context, true, null);
		assertEquals(0, again.initDatabase("notes", "alias", USER, METHOD));
		List<String[]> rows = again.queryTable("select text from note");
		assertArrayEquals(new String[] { "first" }, rows.get(0));
		// A failing statement returns null and leaves -1 in getErrorCode instead of throwing.
		assertNull(again.executeSql("insert into missing values(1)"));
		assertEquals(-1, again.getErrorCode());
	}

	@Test
	public void databaseTriedAgainAfterAMissingCredentialIsKeyed() throws Exception {
		EncryptedDatabase db = new EncryptedDatabase(context, true, null);
		// The same instance is tried again once the credential exists, so a -10 failure must not
		// leave it unusable.
		assertEquals(-10, db.initDatabase("notes", "alias", USER, METHOD));
		storeCredential();
		assertEquals(0, db.initDatabase("notes", "alias", USER, METHOD));
		// The stored key is Base64 text of bytes encrypted under the container's key.
		assertFalse(KeyStorage.readDatabaseKey(context, "notes").trim().isEmpty());
		// the key is full length for this short user id
		byte[] key = SoftMethods.getInstance().DecryptData(103, "alias",
				Base64.decode(KeyStorage.readDatabaseKey(context, "notes").getBytes(), 0), METHOD);
		// Decrypted with container alias and METHOD, it gives 32 bytes.
		assertEquals(32, key.length);
	}

	@Test
	public void pdfPasswordComesFromTheServerOnceAndThenFromTheCache() throws Exception {
		storeCredential();
		Servers.start();
		// The cache reaches the server through these static fields of CredentialService.
		CredentialService.appKey = "app-1";
		CredentialService.appId = "app-1";
		CredentialService.serverAddress = Servers.BASE + "/credential";
		// A small file with a PDF header, passed to the cache by its path.
		File pdf = new File(context.getFilesDir(), "a.pdf");
		try (FileOutputStream out = new FileOutputStream(pdf)) {
			out.write("%PDF-1.4 test".getBytes());
		}
		PdfTokenCache cache = new PdfTokenCache(context);
		// The first call, with false, is answered by the server.
		String password = cache.getPdfPassword(false, "alias", pdf.getPath(), USER, METHOD);
		assertNotNull(password);
		// An address with nothing behind it, so the next answer can only come from the cache.
		CredentialService.serverAddress = Servers.BASE + "/nothing-here";
		assertEquals(password, cache.getPdfPassword(false, "alias", pdf.getPath(), USER, METHOD));
		// With true, the call returns null while the server is unreachable, so the cached password
		// is not used.
		assertNull(cache.getPdfPassword(true, "alias", pdf.getPath(), USER, METHOD));
		CredentialService.appKey = null;
		// With appKey cleared, even the cached password is not returned.
		assertNull(cache.getPdfPassword(false, "alias", pdf.getPath(), USER, METHOD));
	}
}
