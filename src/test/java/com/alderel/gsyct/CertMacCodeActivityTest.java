/*
 * Checks that the certificate-code screen sends its SMS code to the mobile kept as the username,
 * disables the send button afterwards, and flags a code of the wrong form on the code field when
 * reset is tapped.
 */
package com.alderel.gsyct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.alderel.gsyct.util.SharePreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class CertMacCodeActivityTest {

	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	@Test
	public void sendsTheCodeToTheAccountsMobileAndRefusesAnotherCode() throws Exception {
		// The screen takes the mobile to send to from the username in shared preferences.
		SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setString("username", "13900000005");
		CertMacCodeActivity activity = Robolectric.buildActivity(CertMacCodeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CertMacCodeActivity.class).putExtra("CertId", "1"))
				.setup().get();
		final Button sms = (Button) activity.findViewById(R.id.btn_sms);
		sms.performClick();
		// A fresh SdkScreens just drives the main looper until the send toast appears.
		new SdkScreens().settle(() -> ShadowToast.getLatestToast() != null);
		assertEquals("短信验证码发送成功", ShadowToast.getTextOfLatestToast());
		assertFalse(sms.isEnabled());

		((EditText) activity.findViewById(R.id.et_sms_code)).setText("000000x");
		((EditText) activity.findViewById(R.id.et_new_pwd)).setText("abc123");
		((EditText) activity.findViewById(R.id.et_new_pwd2)).setText("abc123");
		// The error is asserted right after the tap with no looper run, so it comes from the
		// screen's own check of the seven-character code, not from a server reply.
		activity.findViewById(R.id.bt_reset).performClick();
		assertEquals(activity.getString(R.string.applet_seccode_fail_tip),
				String.valueOf(((EditText) activity.findViewById(R.id.et_sms_code)).getError()));
	}
}
