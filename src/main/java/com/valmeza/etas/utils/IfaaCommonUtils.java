/*
 * Static helpers for blank checks, background HTTP execution, permission checks and identifiers.
 * The application ID is the SHA-1 of the calling package's signing certificate, cached as Base64
 * in a static field. getDeviceID joins the data returned by the TA command COMMAND_GETDEVICEID
 * with the raw application ID bytes, hashes the result and encodes a 48-byte value.
 */
package com.valmeza.etas.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.util.Base64;

import com.valmeza.etas.IfaaRequestBaseInfo;
import com.valmeza.etas.callback.IfaaHttpCallback;
import com.zenletra.sdk.authenticatorservice.fingerprint.ta.TACommands;
import com.zenletra.sdk.authenticatorservice.fingerprint.ta.TAInterationV1;
import com.zenletra.sdk.authenticatorservice.message.Result;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class IfaaCommonUtils {
	private static String appid = null;

	public static boolean isNull(Object object) {
		return object == null;
	}

	private static boolean isWhiteSpace(char octect) {

		return octect == 0x20 /* 空格 */ || octect == 0x0d /* 回车 */
				|| octect == 0x0a /* 换行 */|| octect == 0x09 /* TAB */;
	}

	/**
	 * Null, empty and all-whitespace strings count as blank by Character.isWhitespace; for example
	 * " \t" is blank and " a" is not.
	 */
	public static boolean isBlank(String str) {
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}

		for (int i = 0; i < strLen; i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Starts a new thread on each call and returns at once, so execute and its callback run on
	 * that background thread, not the caller's.
	 */
	public static void ifaaClientExcute(final IfaaClient ifaaClient,
			final IfaaRequestBaseInfo ifaaRequestBaseInfo,
			final IfaaHttpCallback ifaaHTTPCallback) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				ifaaClient.execute(ifaaRequestBaseInfo, ifaaHTTPCallback);
			}
		});
		thread.start();
	}

	public static boolean checkPermission(Context context, String permission) {
		int check = context.getPackageManager().checkPermission(permission,
				context.getPackageName());
		return (check == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Computed on the first call only; every later call returns the static value whatever context
	 * is passed. The 20 SHA-1 bytes encode to 27 Base64 characters with no padding or line breaks.
	 */
	public static String getApplicationID(Context context) {
		if (appid == null) {
			byte[] appidBuf = getApplicationIDBuff(context);
			appid = Base64.encodeToString(appidBuf, Base64.NO_PADDING
					| Base64.NO_WRAP);
		}
		return appid;
	}

	public static byte[] getApplicationIDBuff(Context context) {
		byte[] appidBuf = null;
		// Outside a Binder call this is the app's own uid; only the first package for the uid and
		// its first signature are used.
		int uid = Binder.getCallingUid();

		PackageManager pm = context.getPackageManager();
		String[] packages = pm.getPackagesForUid(uid);

		if (packages == null) {
			return appidBuf;
		}

		PackageInfo pkgInfo;
		try {
			pkgInfo = pm.getPackageInfo(packages[0], PackageManager.GET_SIGNATURES);
			byte[] certBuf = pkgInfo.signatures[0].toByteArray();
			InputStream is = new ByteArrayInputStream(certBuf);

			CertificateFactory cf = CertificateFactory.getInstance("X509");
			X509Certificate certInfo = (X509Certificate) cf.generateCertificate(is);

			// 计算 using SHA1
			MessageDigest md = MessageDigest.getInstance("SHA1");
			appidBuf = md.digest(certInfo.getEncoded());
		} catch (PackageManager.NameNotFoundException | CertificateException | NoSuchAlgorithmException e) {
			MyLog.error("IfaaCommonUtils getApplicationIDBuff error:"+e.getMessage());
		}

		return appidBuf;
	}

	public static String getDeviceID(Context context){
		String deviceID = null;

		long tic = System.currentTimeMillis();
		Result result = TAInterationV1.sendCommand(context,
				TACommands.COMMAND_GETDEVICEID);
		long tic1 = System.currentTimeMillis();
		MyLog.info("COMMAND_GETDEVICEID TA 调度用时： " + (tic1 - tic));

		if (result.getStatus() == 0) {
			byte[] orgDeviceID = result.getData();

			byte[] appID = IfaaCommonUtils.getApplicationIDBuff(context);
			ByteBuffer deviceParam = ByteBuffer.allocate(orgDeviceID.length
					+ appID.length);
			deviceParam.put(orgDeviceID);
			deviceParam.put(appID);

			// 8 字节头 + SHA-256 前 16 字节 + SHA-384 后 24 字节
			ByteBuffer deviceIDBuff = ByteBuffer.allocate(48);

			// A 48-byte TA result supplies its own first 8 bytes as the header; any other length
			// gets eight bytes of 0x0F instead.
			if (orgDeviceID.length == 48) {

				deviceIDBuff.put(orgDeviceID, 0, 8);
			} else {
				byte[] liveLenBuf = new byte[8];
				for (int i = 0; i < liveLenBuf.length; i++) {
					liveLenBuf[i] = 0x0F;
				}

				deviceIDBuff.put(liveLenBuf, 0, liveLenBuf.length);
			}

			try {
				MessageDigest md256 = MessageDigest.getInstance("SHA-256");
				md256.update(deviceParam.array());
				byte[] dgt256 = md256.digest();

				MessageDigest md384 = MessageDigest.getInstance("SHA-384");
				md384.update(deviceParam.array());
				byte[] dgt384 = md384.digest();

				// SHA-256 gives 32 bytes and SHA-384 gives 48, so this copies bytes 0 to 15 of the
				// first and bytes 24 to 47 of the second, filling 8 + 16 + 24 = 48 bytes.
				deviceIDBuff.put(dgt256, 0, dgt256.length / 2);
				deviceIDBuff.put(dgt384, dgt384.length / 2, dgt384.length / 2);

				// 48 bytes encode to exactly 64 Base64 characters with no padding; URL_SAFE
				// without NO_WRAP still appends a trailing newline, which the replace strips.
				deviceID = android.util.Base64.encodeToString(deviceIDBuff.array(), android.util.Base64.URL_SAFE);
				deviceID = deviceID.replace("\n","");
			} catch (NoSuchAlgorithmException e) {
				MyLog.error("IfaaCommonUtils getDeviceID error:"+e.getMessage());
			}

		} else {
			MyLog.error("getDeviceID failed: " + result.getStatus());
		}
		// Null when the TA status is non-zero or a digest algorithm is unavailable.
		return deviceID;
	}
}
