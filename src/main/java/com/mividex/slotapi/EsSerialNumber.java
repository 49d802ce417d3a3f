/*
 * Validates and splits key serial numbers (media IDs). A static initializer compiles the fixed
 * SERIAL_PATTERN and, when configuration supplies a pattern that compiles, CONFIG_PATTERN, which
 * then replaces the fixed one in isValidSerialNumber. serialNumberFromMediaID accepts only 12- or
 * 16-character strings matching the fixed pattern and hands the match to parseSequence, which
 * fills generation, key type, use, certificate type, sub-serial and validation code. Equality and
 * hashing use the media ID alone.
 */
package com.mividex.slotapi;

import android.text.TextUtils;

import com.mividex.config.EsConfig;
import com.mividex.util.LibUtil;
import com.mividex.util.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EsSerialNumber {


	public static final char CERTIFICATE_ENTERPRISE_RSA1024_SINGLE = '9';

	public static final char CERTIFICATE_ENTERPRISE_RSA1024_DOUBLE = 'F';
	public static final char CERTIFICATE_ENTERPRISE_RSA2048_SINGLE = 'A';

	public static final char CERTIFICATE_ENTERPRISE_RSA2048_DOUBLE = 'G';
	public static final char CERTIFICATE_ENTERPRISE_SM2256_SINGLE = 'B';

	public static final char CERTIFICATE_ENTERPRISE_SM2256_DOUBLE = 'H';
	public static final char CERTIFICATE_KEEP_BACK_0 = '6';

	public static final char CERTIFICATE_KEEP_BACK_1 = '7';
	public static final char CERTIFICATE_KEEP_BACK_2 = '8';
	public static final char CERTIFICATE_PERSONAL_RSA1024_SINGLE0 = '0';
	public static final char CERTIFICATE_PERSONAL_RSA1024_SINGLE1 = '1';
	public static final char CERTIFICATE_PERSONAL_RSA1024_DOUBLE = 'C';
	public static final char CERTIFICATE_PERSONAL_RSA2048_SINGLE0 = '2';
	public static final char CERTIFICATE_PERSONAL_RSA2048_SINGLE1 = '3';
	public static final char CERTIFICATE_PERSONAL_RSA2048_DOUBLE = 'D';
	public static final char CERTIFICATE_PERSONAL_SM2256_SINGLE0 = '4';
	public static final char CERTIFICATE_PERSONAL_SM2256_SINGLE1 = '5';
	public static final char CERTIFICATE_PERSONAL_SM2256_DOUBLE = 'E';
	public static final int GENERATION_ONE = 1;
	public static final int GENERATION_THREE = 3;
	public static final int GENERATION_TWO = 2;
	/**
	 * 固件类型
	 * 
	 * <li>0：普通标准（专有）容器</li>
	 * <li>1：语音识别（Unimic）容器</li>
	 * <li>2：蓝牙传输容器</li>
	 */
	public static final int KEY_TYPE_AUDIO = 1;
	public static final int KEY_TYPE_BLUETOOTH = 2;
	public static final int KEY_TYPE_NORMAL = 0;

	private static final String TAG = EsSerialNumber.class.getSimpleName();
	public static final int USE_FOR_DISTRIBUTION = 0;
	public static final int USE_FOR_TEST = 9;
	/**
	 * Set when the optional leading "10" group matched; only then are the certificate letter and
	 * the trailing validation digit read.
	 */
	private boolean CFCAFormat;
	private char certificateType;
	private int generation;
	private int keyType;
	private String mediaID;
	private String subSN;
	private int useFor;
	private int validationCode;

	private final static Pattern CONFIG_PATTERN;
	private final static Pattern SERIAL_PATTERN;

	static {
		// Groups: 1 optional "10", 2 to 5 single digits, 6 optional word character, 7 eight word
		// characters, 8 optional trailing digit. Example: "123412345678" gives digits 1, 2, 3, 4,
		// no group 6 and group 7 "12345678".
		SERIAL_PATTERN = Pattern.compile("^(10)?(\\d)(\\d)(\\d)(\\d)(\\w)?(\\w{8})(\\d)?$");
		Pattern pn = null;
		// Runs once at class load; a null or uncompilable configured pattern leaves CONFIG_PATTERN
		// null, so the fixed pattern stays in use.
		String sn_pattern = EsConfig.createInstance(LibUtil.getApplicationContext()).getSNPattern();
		LogUtil.i(TAG, "SN规则：" + sn_pattern);
		if (sn_pattern != null) {
			try {
				pn = Pattern.compile(sn_pattern);
			} catch (Exception e) {
				LogUtil.w(TAG, e.getLocalizedMessage());
			}
		}
		CONFIG_PATTERN = pn;

	}

	private EsSerialNumber(String mediaID) {
		this.mediaID = mediaID;
	}

	/**
	 * Null or empty input is invalid; when a configured pattern exists it is the only one checked,
	 * so it can reject serials the fixed pattern would accept.
	 */
	public static final boolean isValidSerialNumber(String sn) {
		if (TextUtils.isEmpty(sn)) {
			return false;
		}
		Pattern pattern = CONFIG_PATTERN != null ? CONFIG_PATTERN : SERIAL_PATTERN;
		return pattern.matcher(sn).matches();
	}

	/**
	 * Gives -1 for null or non-numeric text, so an unmatched optional group parses to -1.
	 */
	private static int parseInt(String value) {
		if (value == null) {
			return -1;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			LogUtil.w(TAG, e.getLocalizedMessage());
			return -1;
		}
	}

	/**
	 * Needs a matcher that has already matched SERIAL_PATTERN. In CFCA form the validation code is
	 * group 8, otherwise the fourth digit, group 5; plain serials leave certificateType as the
	 * zero char. Example: "101234A123456789" gives generation 1, key type 2, use 3, certificate
	 * 'A', sub-SN "12345678", validation 9.
	 */
	private void parseSequence(Matcher matcher) {
		if (matcher.group(1) != null)
			this.CFCAFormat = true;
		this.generation = parseInt(matcher.group(2));
		this.keyType = parseInt(matcher.group(3));
		this.useFor = parseInt(matcher.group(4));
		int group;
		if (this.CFCAFormat) {
			group = 8;
		} else {
			group = 5;
		}
		this.validationCode = parseInt(matcher.group(group));
		if (this.CFCAFormat)
			this.certificateType = matcher.group(6).charAt(0);
		this.subSN = matcher.group(7);
	}

	/**
	 * Returns null for null input, any length other than 12 or 16, or no match; only the fixed
	 * pattern is applied here, never the configured one.
	 */
	public static EsSerialNumber serialNumberFromMediaID(String mediaID) {
		EsSerialNumber esSerialNumber = null;
		if ((mediaID != null)
				&& ((mediaID.length() == 12) || (mediaID.length() == 16))) {
			Matcher matcher = SERIAL_PATTERN.matcher(mediaID);
			if (matcher.matches()) {
				esSerialNumber = new EsSerialNumber(mediaID);
				esSerialNumber.parseSequence(matcher);
			}
		}
		return esSerialNumber;
	}

	/**
	 * Compares media IDs only; null or any other type is unequal.
	 */
	public boolean equals(Object obj) {
		EsSerialNumber esSerialNumber;
		boolean equals;
		if ((obj instanceof EsSerialNumber)) {
			esSerialNumber = (EsSerialNumber) obj;
			equals = mediaID.equals(esSerialNumber.getMediaID());
		} else {
			equals = false;
		}
		return equals;
	}

	public int hashCode() {
		return mediaID.hashCode();
	}

	public char getCertificateType() {
		return this.certificateType;
	}

	public int getGeneration() {
		return this.generation;
	}

	public int getKeyType() {
		return this.keyType;
	}

	public String getMediaID() {
		return this.mediaID;
	}

	public String getSubSN() {
		return this.subSN;
	}

	public int getUseFor() {
		return this.useFor;
	}

	public int getValidationCode() {
		return this.validationCode;
	}

	public boolean isCFCAFormat() {
		return this.CFCAFormat;
	}

	public String toString() {
		return getMediaID();
	}
}
