/*
 * Checks that a package-replaced broadcast makes the app's manifest receiver delete the update
 * file in the external storage root. The file is created first so that its removal can be seen.
 */
package com.alderel.gsyct.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReplaceBroadcastReceiverTest {

	@Test
	public void packageReplacedRemovesTheDownloadedUpdate() throws Exception {
		File apk = new File(Environment.getExternalStorageDirectory(), "UniTrust.apk");
		apk.getParentFile().mkdirs();
		// createNewFile returns false when the file already exists, so a leftover file stops the
		// test here.
		assertTrue(apk.createNewFile());

		// Robolectric registers the manifest's receiver with its action only (no data scheme)
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED));
		// Runs the main looper's pending tasks so that the queued broadcast is delivered before
		// exists() is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(apk.exists());
	}
}
