/*
 * Stand-in: the Base64 encoder library the face screens call (no registry serves it). Encodes
 * with the platform's Base64, on one line.
 */
package BASE64;

import android.util.Base64;

public class BASE64Encoder {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
