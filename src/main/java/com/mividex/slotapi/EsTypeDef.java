/*
 * Collects shared constants: error descriptions, battery levels, certificate usages and types,
 * screen directions, deletion flags, PIN types, storage IDs, algorithm and hash identifiers,
 * connection states, transport types and the ErrorCode numbers. Each ErrorCode value equals the
 * index of its text in errorDescriptor, so errorDescriptor[code] yields the message for codes 0 to
 * 15.
 */
package com.mividex.slotapi;

public interface EsTypeDef {
	/**
	 * Indexed by ErrorCode value; a new code needs its text at the matching position, and any code
	 * outside 0 to 15 throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] errorDescriptor = {
		"操作成功", "操作失败", "未知错误", "非法参数", "没有设备",
		"通信错误", "用户取消", "操作超时", "PIN长度、字符等非法",
		"PIN强度不够", "PIN已锁定", "没有证书", "证书不匹配哈希算法、签名数据",
		"电池电量过低", "序列号不匹配", "签名报文错误"
	};

	public static final int BATTERY_EMPTY = 0;
	public static final int BATTERY_HIGH = 3;
	public static final int BATTERY_LOW = 1;
	public static final int BATTERY_MID = 2;
	/**
	 * Usage values 1, 2 and 4, like the CERT_TYPE values below, use distinct bits and so never
	 * overlap when combined with OR.
	 */
	public static final int CERTIFICATE_USAGE_ENC_DEC = 4;
	public static final int CERTIFICATE_USAGE_NONE = 0;
	public static final int CERTIFICATE_USAGE_SIGN_HASHVALUE = 1;
	public static final int CERTIFICATE_USAGE_SIGN_MESSAGE = 2;
	public static final int CERT_TYPE_EXCHANGE = 4;
	public static final int CERT_TYPE_LOGIN = 1;
	public static final int CERT_TYPE_NONE = 0;
	public static final int CERT_TYPE_TRADE = 2;
	public static final int DIRECTION_PORTRAIT = 1;
	public static final int DIRECTION_TOGGLE = 0;
	public static final int DIRECTION_UPSIDE_DOWN = 2;
	/**
	 * Deletion flags 16 and 32 are distinct bits above the certificate type values.
	 */
	public static final int KEYPAIR_DELETION_CERTIFICATE = 16;
	public static final int KEYPAIR_DELETION_KEYPAIR = 32;
	public static final int PIN_TYPE_ADMIN = 2;
	public static final int PIN_TYPE_USER = 1;

	public final static int ALDEREL_STORAGEID_RSA_SIGN = 1;
	public final static int ALDEREL_STORAGEID_RSA_ENC = 2;
	public final static int ALDEREL_STORAGEID_STAMP = 3;
	public final static int ALDEREL_STORAGEID_LICENCE = 4;
	public final static int ALDEREL_STORAGEID_SM2_SIGN = 5;
	public final static int ALDEREL_STORAGEID_SM2_ENC = 6;
	/**
	 * These match KEYPAIR_TYPE_ numbering, 1 for RSA and 2 for SM2, while ASYM_ALG_ below uses 3
	 * for SM2 and 1 and 2 for RSA key sizes.
	 */
	public final static int ASYM_ALG_TYPE_RSA = 1;
	public final static int ASYM_ALG_TYPE_SM2 = 2;
	
	//加密算法、密钥规格选择
	public static final int ASYM_ALG_NONE = 0;		//无
	public static final int ASYM_ALG_RSA1024 = 1;	//RSA 1024位
	/**
	 * KEY_SPEC_ values reuse 1 and 2 from ASYM_ALG_RSA1024 and ASYM_ALG_RSA2048, so a bare number
	 * does not show which set it belongs to.
	 */
	public static final int KEY_SPEC_KEYEXCHANGE = 1;//密钥交换对规格
	public static final int ASYM_ALG_RSA2048 = 2; 	//RSA 2048位
	public static final int ASYM_ALG_SM2 = 3; 		//国产SM2算法
	public static final int KEY_SPEC_SIGNATURE = 2; //密钥签名对规格
	public static final int KEY_SPEC_TMP = 4;		//密钥临时对规格
	/**
	 * Hash identifiers form one consecutive run, from HASH_ALG_MD5 up to HASH_ALG_MD5SHA1, each
	 * one more than the previous.
	 */
	public static final int HASH_ALG_SHA1 = -2147483646;
	public static final int HASH_ALG_SHA256 = -2147483645;
	public static final int HASH_ALG_SHA384 = -2147483644;
	public static final int HASH_ALG_SHA512 = -2147483643;
	public static final int HASH_ALG_SM3 = -2147483642;
	
	public static final int HASH_ALG_MD5 = -2147483647;
	public static final int HASH_ALG_MD5SHA1 = -2147483641;
	public static final int KEYPAIR_TYPE_RSA = 1;
	public static final int KEYPAIR_TYPE_SM2 = 2;

	/**
	 * State values skip 3: disconnected 0, connecting 1, connected 2, then authentication start 4
	 * and finish 5.
	 */
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_AUTHENTICATION_START = 4;
	public static final int STATE_AUTHENTICATION_FINISH = 5;

	/**
	 * Transport values 1, 2 and 4 are distinct bits; EsUsbKey reports TYPE_USB.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_AUDIO = 1;
	public static final int TYPE_BLUETOOTH = 2;
	public static final int TYPE_USB = 4;

	/**
	 * Every code is SUCCESS plus an offset, which keeps the order in step with errorDescriptor.
	 */
	interface ErrorCode {
		public static final int SUCCESS = 0;
		public static final int OPERATION_FAILURE = SUCCESS + 1;
		public static final int UNKNOWN_ERROR = SUCCESS + 2;
		public static final int INVALID_PARAMETER = SUCCESS + 3;
		public static final int NO_DEVICE = SUCCESS + 4;
		public static final int COMMUNICATION_FAILED = SUCCESS + 5;
		public static final int USER_CANCEL = SUCCESS + 6;
		public static final int OPERATION_TIMEOUT = SUCCESS + 7;
		public static final int INVALID_PIN = SUCCESS + 8;
		public static final int WEEK_PIN = SUCCESS + 9;
		public static final int PIN_LOCKED = SUCCESS + 10;
		public static final int NO_CERT = SUCCESS + 11;
		public static final int CERT_NOT_MATCH = SUCCESS + 12;
		public static final int LOW_BATTERY = SUCCESS + 13;
		public static final int SN_NOT_MATCH = SUCCESS + 14;
		public static final int INVAILD_SIGN_MESSAGE = SUCCESS + 15;
	}
}
