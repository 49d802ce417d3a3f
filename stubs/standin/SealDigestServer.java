/*
 * Stand-in: the digest-seal service of QRSealEx ({"type":"DIGEST","infoUrl",...} QR codes), which
 * DaoScanActivity reaches at the QR's infoUrl, Servers.BASE + "/sealex/info". A job is a set of
 * digests to be signed with one certificate, found by its access token.
 * Protocol (as DaoScanActivity speaks it):
 *  GET  /sealex/info?zwdt_access_token=T -> {code "0", message, key, digest (the first), certSn,
 *       signUrl, index}
 *  POST /sealex/sign {key, index, base64SignedData} (JSON; the signature of the digest text) ->
 *       {code "0", message, key, complete, digest (the next, "" when complete), certSn, signUrl}
 * Errors answer code "1" and message. Signatures are checked against the job's certificate
 * (QrServer.verify): nothing beside them says whether they hold the original, so a PKCS#7
 * SignedData holding the digest text or a bare signature of it.
 * ./start: `call standin.SealDigestServer.job "token=..&certSN=..&count=2"` puts up a job for the
 * phone certificate certSN of the logged-in account (read from this phone for the demo); `call
 * standin.SealDigestServer.state "<token>"`.
 */
package standin;

import android.app.Activity;

import com.alderel.umplus.model.Cert;
import com.sun.net.httpserver.HttpExchange;

import net.sf.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SealDigestServer {

	static final class Job {
		String key;
		String token;
		String certSN;
		String cert;
		final List<String> digests = new ArrayList<>();
		final List<String> signatures = new ArrayList<>();

		String next() {
			return signatures.size() < digests.size() ? digests.get(signatures.size()) : "";
		}
	}

	/** token -> job, key -> job */
	private static final Map<String, Job> byToken = new HashMap<>();
	private static final Map<String, Job> byKey = new HashMap<>();

	private final Activity activity;

	public SealDigestServer(Activity activity) {
		this.activity = activity;
	}

	public static void register() {
		Servers.add("/sealex", SealDigestServer::handle);
	}

	/** Puts up count digests to be signed with the certificate, reached by the access token. */
	public static synchronized void addJob(String token, String certSN, String cert, int count) {
		Job job = new Job();
		job.key = UUID.randomUUID().toString();
		job.token = token;
		job.certSN = certSN;
		job.cert = cert;
		for (int i = 0; i < count; i++) {
			job.digests.add(SealServer.randomHash());
		}
		byToken.put(token, job);
		byKey.put(job.key, job);
	}

	public static synchronized String stateOf(String token) {
		Job job = byToken.get(token);
		if (job == null) {
			return "no job " + token;
		}
		return "signed " + job.signatures.size() + " of " + job.digests.size()
				+ (job.next().isEmpty() ? ", complete" : "");
	}

	public String job(String query) {
		Map<String, String> f = new HashMap<>();
		Servers.parse(query, f);
		Cert cert = SealServer.phoneCert(activity, f.get("certSN"));
		if (cert == null) {
			return "no certificate " + f.get("certSN");
		}
		addJob(f.get("token"), cert.getCertsn(), cert.getCertificate(), Integer.parseInt(f.getOrDefault("count", "1")));
		return "job " + f.get("token") + " put up";
	}

	public String state(String token) {
		return stateOf(token);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		boolean sign = exchange.getRequestURI().getPath().endsWith("/sign");
		JSONObject out = new JSONObject();
		synchronized (SealDigestServer.class) {
			Job job;
			String why = null;
			if (!sign) {
				Map<String, String> f = Servers.form(exchange);
				job = byToken.get(f.getOrDefault("zwdt_access_token", ""));
				if (job == null || !job.token.equals(exchange.getRequestHeaders().getFirst("token"))) {
					why = "访问令牌无效";
				}
			} else {
				JSONObject in = JSONObject.fromObject(new String(Servers.body(exchange), StandardCharsets.UTF_8));
				job = byKey.get(in.optString("key"));
				if (job == null) {
					why = "签章任务不存在";
				} else if (job.next().isEmpty()) {
					why = "签章任务已完成";
				} else if (!QrServer.verify(job.cert, job.next(), in.optString("base64SignedData"), "1")
						&& !QrServer.verify(job.cert, job.next(), in.optString("base64SignedData"))) {
					why = "摘要签名验证失败";
				} else {
					job.signatures.add(in.getString("base64SignedData"));
				}
			}
			if (why != null) {
				out.put("code", "1");
				out.put("message", why);
			} else {
				out.put("code", "0");
				out.put("message", "成功");
				out.put("key", job.key);
				out.put("digest", job.next());
				out.put("certSn", job.certSN);
				out.put("signUrl", Servers.BASE + "/sealex/sign");
				if (sign) {
					out.put("complete", job.next().isEmpty());
				} else {
					out.put("index", 0);
				}
			}
		}
		Servers.reply(exchange, 200, "application/json", out.toString());
	}
}
