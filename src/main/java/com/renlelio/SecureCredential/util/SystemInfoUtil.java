/*
 * Collects device identity and build details. SerialNumberMD5 joins the results of getIMEI,
 * optionally getIMSI, and getMac. It passes that through MD5.MDString and Base64 to give one
 * fingerprint string. getIMEI and getMac save fallback values through KeyStorage, so later calls
 * and later instances read the same value back. The constructor captures the TelephonyManager, the
 * Context and the Android ID, and the other methods rely on them.
 */
package com.renlelio.SecureCredential.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.storage.KeyStorage;

import java.util.UUID;

public class SystemInfoUtil {

	private static final String OSVERSIONTAG = "os.version";
	private TelephonyManager tm = null;
	private String SystemInfoUtil_Tag = "SystemInfoUtil.java";
	private String TAG = "SystemInfoUtil";
	private KeyStorage securePreOperate = null;
	/**
	 * Read once in the constructor. Concatenating with "" turns a null Android ID into the text
	 * "null", so hashCode in the UUID fallback cannot fail.
	 */
	private String androidId = "";

	private Context mContext;

	public SystemInfoUtil(Context mContext) {
		GetLog.ShowLog(TAG, "TAG init", "D");
		this.tm = ((TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE));
		this.mContext = mContext;
		securePreOperate = new KeyStorage();
		this.androidId = ""
				+ Settings.Secure.getString(mContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);
	}

	/**
	 * Appends IMEI, then IMSI if asked, then MAC, skipping nulls. With imei "A", imsi null and mac
	 * "M" it gives "AM"; all nulls give an empty string.
	 */
	private String SerialNumber(boolean includeImsi) {
		String imei = getIMEI();
		String imsi = getIMSI();
		String mac = getMac();
		StringBuilder builder = new StringBuilder();
		if (imei != null) {
			builder.append(imei);
		}
		if (includeImsi && imsi != null) {
			builder.append(imsi);
		}
		if (mac != null) {
			builder.append(mac);
		}
		return builder.toString();
	}

	public String SerialNumberMD5(boolean includeImsi) {
		String encoded = Base64.encodeToString(MD5.MDString(SerialNumber(includeImsi)).getBytes(), 0);
		// drop the last character appended by the encoder
		return encoded.substring(0, encoded.length() - 1);
	}

	public String AndroidVersion() {
		String version = android.os.Build.VERSION.RELEASE;
		return version;
	}

	public String OSVersion() {
		return getSysProperty(OSVERSIONTAG);
	}

	public String Manufactures() {
		return android.os.Build.MANUFACTURER;
	}

	public String PhonModels() {
		return android.os.Build.MODEL;
	}

	public String SdkIn() {
		return android.os.Build.VERSION.SDK;
	}

	public int SDK_INT(){
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Returns null only when there is no TelephonyManager. Otherwise it tries, in order, the
	 * device id, the Android ID, a stored id, and finally a generated UUID that is saved for the
	 * next call.
	 */
	public String getIMEI() {
		GetLog.ShowLog(SystemInfoUtil_Tag, tm == null ? "true" : "false", "d");
		String imei = null;
		if (this.tm != null) {
			imei = tm.getDeviceId();

			// no device id: fall back to the Android ID, then to a stored or newly generated UUID
			if (imei == null) {
				imei = Settings.Secure
						.getString(mContext.getContentResolver(),
								Settings.Secure.ANDROID_ID);
				GetLog.ShowLog(SystemInfoUtil_Tag, "getIMEI for PAD:" + imei,
						"d");

				if(imei == null || "".equals(imei)){
					imei = KeyStorage.readStoredId(mContext);
					if(imei == null || "".equals(imei)){
						final String tmDevice,tmSerial;
						// The device id is already null here, so tmDevice is the text "null". The
						// empty-string prefix keeps hashCode from being called on null.
						tmDevice = "" + tm.getDeviceId();
						tmSerial = "" + tm.getSimSerialNumber();
						// The Android ID hash gives the most significant bits. The least
						// significant bits hold the device hash in the upper half, ORed with the
						// serial hash; a negative serial hash is sign-extended and sets all of the
						// upper 32 bits.
						UUID deviceUuid = new UUID(androidId.hashCode(),
								((long) tmDevice.hashCode() << 32)
										| tmSerial.hashCode());
						imei = deviceUuid.toString();
						KeyStorage.writeStoredId(mContext,imei);
						GetLog.ShowLog(SystemInfoUtil_Tag, "UUID :" + imei, "d");
					}
				}
			}

			GetLog.ShowLog(SystemInfoUtil_Tag,
					"getIMEI for Phone:" + imei,
					"d");
		}
		return imei;
	}

	public String getIMSI() {
		String imsiStr = null;
		if (this.tm != null) {
			try {
				imsiStr = this.tm.getSubscriberId();
				// A null subscriber id makes trim throw, and the catch below turns that into null,
				// as it does for the "UNKNOW" marker.
				imsiStr = imsiStr.trim();
				if (imsiStr.equals("UNKNOW")) {
					return null;
				}
			} catch (Exception e) {
				GetLog.ShowLog(SystemInfoUtil_Tag,
						"getIMSI error:" + e.getMessage(), "D");
				return null;
			}
		}
		return imsiStr;
	}

	/**
	 * A stored value other than KeyStorage.DEFAULT_MAC is returned as is. Otherwise the address is
	 * read from WifiManager, switching Wi-Fi on just for the read if it was off.
	 */
	public String getMac() {
		String MacAddr = KeyStorage.readStoredMac(mContext);

		if (KeyStorage.DEFAULT_MAC.equals(MacAddr)) {
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			boolean bRet = wifi.isWifiEnabled();
			if (!bRet) {
				wifi.setWifiEnabled(true);
				MacAddr = wifi.getConnectionInfo().getMacAddress();
				// Stored only if Wi-Fi reached the enabled state, but the value read is returned
				// either way.
				if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					KeyStorage.storeMac(mContext, MacAddr);
				}
				wifi.setWifiEnabled(false);
			} else {
				MacAddr = wifi.getConnectionInfo().getMacAddress();
				KeyStorage.storeMac(mContext, MacAddr);
			}
		}
		return MacAddr;
	}

	public String isNFC(){
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) == true ? "true" : "false";
	}
	private String getSysProperty(String pName) {
		return System.getProperty(pName);
	}

	public String getSimIccid(){
		if(tm!=null){
			String ICCID = tm.getSimSerialNumber();
			if(ICCID == null){
				GetLog.ShowLog(TAG, "获取ICCID失败", "E");
				return null;
			}
			return ICCID;
		}
		return null;
	}



}
