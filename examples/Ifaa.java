package examples;

import android.app.Activity;

import com.alderel.umplus.dao.UniTrust;
import com.zenletra.sdk.api.FingerprintSensor;

import net.sf.json.JSONObject;

import java.net.URLEncoder;
import java.util.Random;

/**
 * The IFAA fingerprint calls of the UniTrust SDK as a host app makes them for a logged-in account:
 * isSupportIFAA, IFAARegister with the enrolled finger, IFAACheckStatus, IFAAAuth with the
 * enrolled finger and with a finger the device does not know (three tries), IFAADeRegister, and
 * IFAACheckStatus again. The fingers are put on the stand-in sensor before each call.
 */
public class Ifaa {

	public static void run(Activity host) throws Exception {
		UniTrust uniTrust = new UniTrust(host, false);
		String mobile = "139" + (10000000 + new Random().nextInt(90000000));
		say("RegisterAccount", uniTrust.RegisterAccount("accountName=" + mobile
				+ "&commonName=%E6%9D%8E%E5%9B%9B&paperType=1&paperNO=310104198507153023&appID=YOUR_APP_ID&PWD=secret-i1"));
		String login = say("LoginByPWD", uniTrust.LoginByPWD("accountName=" + mobile + "&PWD=secret-i1&appID=YOUR_APP_ID"));
		String token = "tokenID=" + URLEncoder.encode(JSONObject.fromObject(login).getJSONObject("result").getString("tokenID"), "UTF-8");

		say("isSupportIFAA", uniTrust.isSupportIFAA(""));
		FingerprintSensor.touch("right-thumb");
		say("IFAARegister (right-thumb)", uniTrust.IFAARegister(token));
		say("IFAACheckStatus", uniTrust.IFAACheckStatus(token));
		FingerprintSensor.touch("right-thumb");
		say("IFAAAuth (right-thumb)", uniTrust.IFAAAuth(token));
		for (int i = 0; i < 3; i++) {
			FingerprintSensor.touch("left-index");
		}
		say("IFAAAuth (left-index three times)", uniTrust.IFAAAuth(token));
		say("IFAADeRegister", uniTrust.IFAADeRegister(token));
		say("IFAACheckStatus", uniTrust.IFAACheckStatus(token));
	}

	private static String say(String call, String result) {
		System.out.println(call + ": " + result);
		return result;
	}
}
