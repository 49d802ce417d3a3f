/*
 * Tests ordering a certificate on the payment screen. login runs a full SMS-code registration and
 * login through UniTrust on a worker thread and stores the token in the shared preferences. The
 * test then orders, reads the order number from the status text, queries once while unpaid, marks
 * the order paid through a non-public method, and queries again until the status reads paid.
 */
package com.alderel.gsyct;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alderel.gsyct.util.SharePreferenceUtil;
import com.alderel.umplus.dao.UniTrust;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Servers;
import standin.UmspBizServer;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	/** Logs an account in through the SDK, as LoginActivity does, and keeps its token. */
	private static void login(SdkScreens screens) throws Exception {
		// The SDK needs an activity as host, so a plain one is set up first.
		final Activity host = Robolectric.setupActivity(Activity.class);
		final AtomicReference<String> token = new AtomicReference<String>();
		Thread worker = new Thread() {
			@Override
			public void run() {
				UniTrust uniTrust = new UniTrust(host, false);
				uniTrust.LoadLicense("appID=APP1&authKeyID=K1&appPackageName=com.host&sigAlg=SHA256withRSA&signature=c2ln");
				// Math.random times 1e8 lies in 0 to 99999999 and is zero-padded to eight digits,
				// e.g. 0.0000123 gives 1230 and 13700001230.
				String mobile = "137" + String.format("%08d", (int) (Math.random() * 1e8));
				String mac = JSONObject.fromObject(uniTrust.GetMAC("mobile=" + mobile + "&MACType=2&appID=APP1"))
						.getJSONObject("result").getString("MAC");
				uniTrust.RegisterPersonalAccount("accountName=" + mobile + "&MAC=" + mac + "&appID=APP1");
				// A new MAC is requested for the login, separate from the one used to register.
				mac = JSONObject.fromObject(uniTrust.GetMAC("mobile=" + mobile + "&MACType=2&appID=APP1"))
						.getJSONObject("result").getString("MAC");
				token.set(JSONObject.fromObject(uniTrust.LoginByMAC("accountName=" + mobile + "&MAC=" + mac
						+ "&appID=APP1")).getJSONObject("result").getString("tokenID"));
			}
		};
		worker.start();
		// settle runs until the worker has finished, bringing up any SDK screen it opens
		// meanwhile.
		screens.settle(() -> !worker.isAlive());
		// Saved under the same token key the app's own login fills.
		SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setString("token", token.get());
	}

	@Test
	public void ordersTheCertificateAndFindsItUnpaidUntilPaid() throws Exception {
		// The servers are started inside the test, since this class has no class-level setup.
		Servers.start();
		SdkScreens screens = new SdkScreens();
		login(screens);
		PayActivity activity = Robolectric.buildActivity(PayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
						.putExtra("loginAccount", "张三").putExtra("loginId", "110101199003074514")).setup().get();
		final TextView status = (TextView) activity.findViewById(R.id.tv_pay_status);
		activity.findViewById(R.id.btn_pay).performClick();
		screens.settle(() -> status.getText().toString().startsWith("订单号"));
		assertTrue(status.getText().toString(), status.getText().toString().contains("50.00 元"));
		// Drops the first four characters of the status's first line, the order-number label,
		// leaving the order number.
		String tradeNo = status.getText().toString().split("\n")[0].substring(4);

		activity.findViewById(R.id.btn_pay_query).performClick();
		screens.settle(() -> status.getText().toString().endsWith("未支付"));
		setPaid(tradeNo);
		activity.findViewById(R.id.btn_pay_query).performClick();
		screens.settle(() -> status.getText().toString().endsWith("已支付"));
	}

	/** The stand-in's payment, which only a test may make (UmspBizServer.setPaid is not public). */
	private static void setPaid(String order) throws Exception {
		// The method is looked up by name with one String parameter, made accessible, and invoked
		// with a null target, so it must be static.
		Method setPaid = UmspBizServer.class.getDeclaredMethod("setPaid", String.class);
		setPaid.setAccessible(true);
		setPaid.invoke(null, order);
	}
}
