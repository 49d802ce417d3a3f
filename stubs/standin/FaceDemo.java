/*
 * Stand-in: the face demo's compare server (not to be had), under Servers.BASE + "/face/" (the
 * demo's default server address):
 * - servlet/ReceiveBestPhotoServlet: the demo's upload (strPersonName, strPersonId, bAliveCheck,
 *   strPhotoBase64, strIDPhotoBase64, strProjectNum; each value URL-encoded once more by the
 *   client). It keeps a session (JSESSIONID) and counts the uploads of each. The project number
 *   is the demo's licence to compare online, which this stand-in always refuses; a failed
 *   liveness check or a missing name is answered before that.
 *   Reply: {"result":int,"info":str,"o_response":{"response_l1":{"code":int,"info":str}}}.
 * - input: the demo's heartbeat, answered "ok" with the beats counted so far.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import net.sf.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FaceDemo {
	private static final Map<String, Integer> uploads = new HashMap<>();
	private static int beats;

	private FaceDemo() {
	}

	public static void register() {
		Servers.add("/face/", FaceDemo::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> f = Servers.form(ex);
		if (path.endsWith("/input")) {
			synchronized (FaceDemo.class) {
				beats++;
				Servers.reply(ex, 200, "text/plain", "ok " + beats);
			}
			return;
		}
		if (!path.endsWith("/servlet/ReceiveBestPhotoServlet")) {
			Servers.reply(ex, 404, "text/plain", "no such page");
			return;
		}
		String session = null;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null && cookie.startsWith("JSESSIONID=")) {
			session = cookie.substring("JSESSIONID=".length());
		}
		synchronized (FaceDemo.class) {
			if (session == null || !uploads.containsKey(session)) {
				session = UUID.randomUUID().toString().replace("-", "");
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
			}
			uploads.merge(session, 1, Integer::sum);
		}
		int code;
		String info;
		if (value(f, "strPersonName").isEmpty() || value(f, "strPersonId").isEmpty()) {
			code = -5;
			info = "缺少姓名或身份证号";
		} else if (!"true".equals(value(f, "bAliveCheck"))) {
			code = -4;
			info = "活体检测未通过";
		} else {
			code = -3;
			info = "项目ID无效，无法联网比对";
		}
		JSONObject l1 = new JSONObject();
		l1.put("code", code);
		l1.put("info", info);
		JSONObject response = new JSONObject();
		response.put("response_l1", l1);
		JSONObject jo = new JSONObject();
		jo.put("result", code);
		jo.put("info", info);
		jo.put("o_response", response);
		Servers.reply(ex, 200, "application/json", jo.toString());
	}

	/** A field's value, URL-decoded the second time. */
	private static String value(Map<String, String> f, String key) {
		String v = f.get(key);
		return v == null ? "" : URLDecoder.decode(v, StandardCharsets.UTF_8);
	}
}
