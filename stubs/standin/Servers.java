/*
 * Stand-in: the servers this app talks to (the CA's UMSP/UCM server, the IFAA, DYRZ, QR business,
 * seal and face-upload servers, the update host) cannot be had here. This starts small working
 * replacements of them in this process, on 127.0.0.1:PORT, one HTTP context each. The app reaches
 * them through its own settings (res strings, SDK init URLs) that name this address.
 * ./start and the tests that need a server call start().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Servers {

	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;

	private static HttpServer server;

	private Servers() {
	}

	/** Starts every stand-in server once per process. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException e) {
			System.err.println("stand-in servers: port " + PORT + " is taken, using the one there");
			return;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server.setExecutor(Executors.newCachedThreadPool());
		// each stand-in server adds its context here:
		DyrzServer.register();
		UcmServer.register();
		UmspServer.register();
		UmspCertServer.register();
		UmspBizServer.register();
		BluetoothPowerServer.register();
		CredentialServer.register();
		FaceUmsp.register();
		FaceDemo.register();
		QrServer.register();
		SealServer.register();
		SealDigestServer.register();
		UpdateServer.register();
		IfaaServer.register();
		server.start();
	}

	static void add(String path, HttpHandler handler) {
		server.createContext(path, exchange -> {
			try {
				handler.handle(exchange);
			} catch (RuntimeException | IOException e) {
				e.printStackTrace();
				reply(exchange, 500, "text/plain", String.valueOf(e));
			} finally {
				exchange.close();
			}
		});
	}

	/** The request body as bytes. */
	public static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The fields of the query string and of a form body (application/x-www-form-urlencoded). */
	public static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), fields);
		parse(new String(body(exchange), StandardCharsets.UTF_8), fields);
		return fields;
	}

	public static void parse(String query, Map<String, String> fields) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	public static void reply(HttpExchange exchange, int status, String contentType, String text)
			throws IOException {
		reply(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
	}

	public static void reply(HttpExchange exchange, int status, String contentType, byte[] data)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
