/*
 * Stand-in: the download host of the app's installer, which UpdateUtil (com.alderel.um and
 * com.alderel.umplus) fetches from the setting UniTrust_Download_Path, here
 * Servers.BASE + "/update/download/". It serves UniTrust.apk: a small package (a zip holding a
 * manifest text) made at start; any other name answers 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpdateServer {

	/** The file served as UniTrust.apk. */
	public static final byte[] APK = makeApk();

	private UpdateServer() {
	}

	public static void register() {
		Servers.add("/update/download/", UpdateServer::handle);
	}

	private static byte[] makeApk() {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(buf)) {
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.write("<manifest package=\"com.alderel.umandroid\" />\n".getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return buf.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().endsWith("/UniTrust.apk")) {
			Servers.reply(exchange, 404, "text/plain", "not found");
			return;
		}
		Servers.reply(exchange, 200, "application/vnd.android.package-archive", APK);
	}
}
