/*
 * Stand-in: the face demo's compare server (not to be had), under Servers.BASE + "/face/" (the
 * demo's default server address):
 * - servlet/ReceiveBestPhotoServlet: the demo's upload (strPersonName, strPersonId, bAliveCheck,
 *   strPhotoBase64: the face library's package of the self photo and the liveness frames, see
 *   InvokeSoLib; strIDPhotoBase64: the ID card's photo; strProjectNum; each value URL-encoded
 *   once more by the client). It keeps a session (JSESSIONID) and counts the uploads of each.
 *   A missing name or a failed liveness check is answered first; with no project ID the upload
 *   goes no further (-3: no compare result, as the demo's prompt says). Else it finds the face in
 *   the ID photo and in the live photos with the face library and compares the faces as FaceUmsp
 *   does (the self photo and every liveness frame with a face against the ID photo): 0 the same
 *   person, -2 another person, -6 no face in the ID photo or in the self photo.
 *   Reply: {"result":int,"info":str,"o_response":{"response_l1":{"code":int,"info":str},...}},
 *   the levels as the demo names them: L1 going online, L2 the faces' features, L3 the compare.
 * - input: the demo's heartbeat, answered "ok" with the beats counted so far.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import net.sf.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
		JSONObject response = new JSONObject();
		String info;
		int code;
		if (value(f, "strPersonName").isEmpty() || value(f, "strPersonId").isEmpty()) {
			info = "缺少姓名或身份证号";
			code = level(response, "response_l1", -5, info);
		} else if (!"true".equals(value(f, "bAliveCheck"))) {
			info = "活体检测未通过";
			code = level(response, "response_l1", -4, info);
		} else if (value(f, "strProjectNum").isEmpty()) {
			info = "未填写项目ID，无法联网比对";
			code = level(response, "response_l1", -3, info);
		} else {
			level(response, "response_l1", 0, "联网成功");
			code = compare(f, response);
			info = code == 0 ? "比对通过，是本人" : code == -2 ? "比对不通过，不是本人" : "未检测到人脸，无法比对";
		}
		JSONObject jo = new JSONObject();
		jo.put("result", code);
		jo.put("info", info);
		jo.put("o_response", response);
		Servers.reply(ex, 200, "application/json", jo.toString());
	}

	/**
	 * The faces of the ID photo and of the live photos: -6 when the ID photo or the self photo
	 * shows none (L2), else 0 when the self photo and each liveness frame with a face are of the
	 * ID photo's person, -2 when not (L3).
	 */
	private static int compare(Map<String, String> f, JSONObject response) {
		List<byte[]> selfPhotos = new ArrayList<>();
		List<byte[]> frames = new ArrayList<>();
		int[] id;
		int[] self;
		try {
			id = FaceUmsp.skin(FaceUmsp.decode(value(f, "strIDPhotoBase64")));
		} catch (UmspServer.Failure e) {
			return level(response, "response_l2", -6, "证件照中未检测到人脸");
		}
		try {
			FaceUmsp.unpack(FaceUmsp.decode(value(f, "strPhotoBase64")), selfPhotos, frames);
			if (selfPhotos.isEmpty()) {
				throw new UmspServer.Failure(FaceUmsp.ERR_PHOTO, "缺少现场照片");
			}
			self = FaceUmsp.skin(selfPhotos.get(0));
		} catch (UmspServer.Failure e) {
			return level(response, "response_l2", -6, "现场照片中未检测到人脸");
		}
		level(response, "response_l2", 0, "已取得人脸特征");
		boolean same = FaceUmsp.samePerson(id, self);
		for (byte[] frame : frames) {
			try {
				same &= FaceUmsp.samePerson(id, FaceUmsp.skin(frame));
			} catch (UmspServer.Failure e) {
				// 无人脸的活体帧不参与比对
			}
		}
		return same ? level(response, "response_l3", 0, "现场照片与证件照是同一人")
				: level(response, "response_l3", -2, "现场照片与证件照不是同一人");
	}

	/** Puts one level's code and info into the reply; returns the code. */
	private static int level(JSONObject response, String name, int code, String info) {
		JSONObject level = new JSONObject();
		level.put("code", code);
		level.put("info", info);
		response.put(name, level);
		return code;
	}

	/** A field's value, URL-decoded the second time. */
	private static String value(Map<String, String> f, String key) {
		String v = f.get(key);
		return v == null ? "" : URLDecoder.decode(v, StandardCharsets.UTF_8);
	}
}
