package examples;

import android.app.Activity;

import com.alderel.umplus.dao.UniTrust;

/**
 * The UniTrust face check as a host app calls it for the logged-in account: face checks switched
 * on (setFaceAuth), then FaceAuth with the holder's name and ID number; the face screens open and
 * the call returns their result. Feed the camera first (call standin.FaceCamera.show "actions").
 */
public class FaceAuth {

	public static void run(Activity host) throws Exception {
		UniTrust uniTrust = new UniTrust(host, false);
		uniTrust.setFaceAuth(true);
		System.out.println("FaceAuth: " + uniTrust.FaceAuth(
				"OCRFlag=0&personName=%E5%BC%A0%E4%B8%89&personID=110101199003074514"));
	}
}
