/*
 * Stand-in: the UMSP platform's face recognition calls (the CA's server cannot be had), beside
 * UmspServer, under Servers.BASE + "/umsp/face/":
 * - getTaskGUID (for the account of the session cookie) and getTaskGUIDWithoutLogin: a new task
 *   number, {"returnCode":0,"returnMsg":"成功","result":{"taskGUID":"..."}}.
 * - faceRecognition: bizSN (an open task), personName, personID, facePhoto (Base64 of the face
 *   library's package: the self photo and the liveness frames, see InvokeSoLib) and copyIDPhoto
 *   (Base64 of the ID photo, may be empty). It finds the face in the photos with the face
 *   library and compares the faces' skin colour: the self photo must match the ID photo (when
 *   given), and so must every liveness frame in which a face is found (without an ID photo, the
 *   frames must match the self photo). A match is answered with
 *   {BizSN, PersonName, PersonID, SignatureAlgorithm, SignatureValue}, signed with a key made at
 *   start.
 * - faceRecognitionWithoutLogin carries a licence, which this stand-in always refuses.
 */
package standin;

import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.OFRect;
import com.sun.net.httpserver.HttpExchange;

import net.sf.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class FaceUmsp {
	static final int ERR_TASK = 3001;
	static final int ERR_PHOTO = 3002;
	static final int ERR_NO_FACE = 3003;
	static final int ERR_MISMATCH = 3004;

	/** Skin colours further apart than this (RGB distance) are different persons. */
	private static final double SAME_PERSON = 40;

	private static final Map<String, String> tasks = new HashMap<>();
	private static KeyPair key;

	private FaceUmsp() {
	}

	public static void register() {
		Servers.add("/umsp/face/", FaceUmsp::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> f = Servers.form(ex);
		try {
			switch (method) {
			case "getTaskGUID": {
				String token = UmspServer.sessionToken(ex);
				if (token == null) {
					throw new UmspServer.Failure(UmspServer.ERR_TOKEN, "用户未登录");
				}
				UmspServer.ok(ex, newTask(UmspServer.byToken(token).name));
				break;
			}
			case "getTaskGUIDWithoutLogin":
				UmspServer.ok(ex, newTask(""));
				break;
			case "faceRecognition":
				UmspServer.ok(ex, recognise(f));
				break;
			case "faceRecognitionWithoutLogin":
				throw new UmspServer.Failure(UmspServer.ERR_LICENCE, "授权许可无效");
			default:
				Servers.reply(ex, 404, "text/plain", "no such call");
			}
		} catch (UmspServer.Failure e) {
			UmspServer.fail(ex, e.code, e.getMessage());
		}
	}

	private static synchronized JSONObject newTask(String accountName) {
		String guid = UUID.randomUUID().toString();
		tasks.put(guid, accountName);
		JSONObject jo = new JSONObject();
		jo.put("taskGUID", guid);
		return jo;
	}

	private static JSONObject recognise(Map<String, String> f) throws UmspServer.Failure {
		UmspServer.need(f, "bizSN", "personName", "personID", "facePhoto");
		synchronized (FaceUmsp.class) {
			if (tasks.remove(f.get("bizSN")) == null) {
				throw new UmspServer.Failure(ERR_TASK, "流水号无效");
			}
		}
		List<byte[]> selfPhotos = new ArrayList<>();
		List<byte[]> frames = new ArrayList<>();
		unpack(decode(f.get("facePhoto")), selfPhotos, frames);
		if (selfPhotos.isEmpty()) {
			throw new UmspServer.Failure(ERR_PHOTO, "缺少现场照片");
		}
		int[] self = skin(selfPhotos.get(0));
		String idPhoto = UmspServer.opt(f, "copyIDPhoto", "");
		int[] reference = idPhoto.isEmpty() ? self : skin(decode(idPhoto));
		boolean same = samePerson(reference, self);
		for (byte[] frame : frames) {
			int[] face = skinOrNull(frame);
			same &= face == null || samePerson(reference, face);
		}
		if (!same) {
			throw new UmspServer.Failure(ERR_MISMATCH, "人脸比对不通过");
		}
		JSONObject result = new JSONObject();
		result.put("BizSN", f.get("bizSN"));
		result.put("PersonName", f.get("personName"));
		result.put("PersonID", f.get("personID"));
		result.put("SignatureAlgorithm", "SHA256withRSA");
		result.put("SignatureValue", sign(f.get("bizSN") + "|" + f.get("personName") + "|" + f.get("personID")));
		return result;
	}

	static byte[] decode(String base64) throws UmspServer.Failure {
		try {
			return Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new UmspServer.Failure(ERR_PHOTO, "照片数据无效");
		}
	}

	/** Splits the face library's package into self photos and liveness frames. */
	static void unpack(byte[] data, List<byte[]> selfPhotos, List<byte[]> frames) throws UmspServer.Failure {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			byte[] magic = new byte[4];
			in.readFully(magic);
			if (!"OFD1".equals(new String(magic, StandardCharsets.US_ASCII))) {
				throw new IOException("not a photo package");
			}
			for (int n = in.readInt(); n > 0; n--) {
				int type = in.readByte();
				byte[] photo = new byte[in.readInt()];
				in.readFully(photo);
				(type == 0 ? selfPhotos : frames).add(photo);
			}
		} catch (IOException | RuntimeException e) {
			throw new UmspServer.Failure(ERR_PHOTO, "照片数据无效");
		}
	}

	/** The mean colour (R, G, B) of the bright skin inside the face the face library finds. */
	static int[] skin(byte[] image) throws UmspServer.Failure {
		BufferedImage img;
		try {
			img = ImageIO.read(new ByteArrayInputStream(image));
		} catch (IOException e) {
			img = null;
		}
		if (img == null) {
			throw new UmspServer.Failure(ERR_PHOTO, "照片数据无效");
		}
		int w = img.getWidth();
		int h = img.getHeight();
		int[] rgb = img.getRGB(0, 0, w, h, null, 0, w);
		byte[] gray = new byte[w * h];
		for (int i = 0; i < rgb.length; i++) {
			gray[i] = (byte) luma(rgb[i]);
		}
		OFRect box = new OFRect();
		if (InvokeSoLib.getInstance().getFacePosSyc(gray, w, h, box) != 0) {
			throw new UmspServer.Failure(ERR_NO_FACE, "照片中未检测到唯一的人脸");
		}
		long r = 0;
		long g = 0;
		long b = 0;
		long n = 0;
		for (int y = box.iTop; y < Math.min(h, box.iBottom); y++) {
			for (int x = box.iLeft; x < Math.min(w, box.iRight); x++) {
				int c = rgb[y * w + x];
				if (luma(c) > 128) {
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
			}
		}
		return new int[] { (int) (r / n), (int) (g / n), (int) (b / n) };
	}

	/** The skin colour of a liveness frame (a JPEG), or null when there is none or no face in it. */
	static int[] skinOrNull(byte[] image) {
		try {
			return image == null ? null : skin(image);
		} catch (UmspServer.Failure e) {
			return null;
		}
	}

	static boolean samePerson(int[] a, int[] b) {
		return distance(a, b) < SAME_PERSON;
	}

	/** The distance of two skin colours in RGB. */
	static double distance(int[] a, int[] b) {
		return Math.sqrt(Math.pow(a[0] - b[0], 2) + Math.pow(a[1] - b[1], 2) + Math.pow(a[2] - b[2], 2));
	}

	private static int luma(int c) {
		return (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
	}

	private static synchronized String sign(String text) {
		try {
			if (key == null) {
				KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
				gen.initialize(2048);
				key = gen.generateKeyPair();
			}
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initSign(key.getPrivate());
			s.update(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(s.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
