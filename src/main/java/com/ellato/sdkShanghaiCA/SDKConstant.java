/*
 * Holds byte constants for the SDK. It defines a SELECT command with the same bytes as NzBleUtil's
 * SELECT_AID. It also defines one-byte tag values for fields such as container names, PINs, retry
 * counts, device info, files, RSA key parts, certificates, digests and signed data. Two
 * package-private lengths, 19 and 15 bytes, are the PKCS#1 DigestInfo prefix sizes for SHA-256 and
 * SHA-1 according to their own comments.
 */
package com.ellato.sdkShanghaiCA;

/**
 * Every member is static, so callers read the values through the class name; the tag values are
 * plain bytes with no ordering between them.
 */
public class SDKConstant
{
	/**
	 * 选择applet命令
	 */
	public static final byte[] CMD_SELECT_AID = { 0x00, (byte) 0xA4, 0x04, 0x00, 0x06, 0x11, 0x22, 0x33, 0x44, 0x55,
			0x66 };

	/**
	 * 容器命名
	 */
	public static final byte TAG_CONTAINER_NAME = (byte) 0x01;

	/**
	 * 管理员密码
	 */
	public static final byte TAG_MANAGER_PWD = (byte) 0x02;
	
	/**
	 * 用户密码
	 */
	public static final byte TAG_USER_PWD = (byte) 0x03;
	
	/**
	 * 密码剩余次数
	 */
	public static final byte TAG_PWD_REMAILS = (byte) 0x06;
	
	/**
	 * 介质类型
	 */
	public static final byte TAG_MEDIUM_TYPE = (byte) 0x07;
	
	/**
	 * 生产厂商信息
	 */
	public static final byte TAG_PRODUCTOR_MEDIUM_INFO = (byte) 0x08;
	
	/**
	 * 序列号
	 */
	public static final byte TAG_SERIALS_ID = (byte) 0x09;
	
	/**
	 * 剩余空间
	 */
	public static final byte TAG_SPACE_REMAIN = (byte) 0x0A;
	
	/**
	 * 文件名称
	 */
	public static final byte TAG_FILE_NAME = (byte) 0x0B;
	
	/**
	 * 文件内容
	 */
	public static final byte TAG_FILE_CONTENT = (byte) 0x0C;
	
	//非对称私钥运算相关
	/**
	 * 加密后的私钥
	 */
	public static final byte TAG_ENCRYPT_PRIKEY = (byte) 0xD3;
	
	/**
	 *加密后的公钥
	 */
	public static final byte TAG_ENCRYPT_PUBKEY = (byte) 0xD2;
	
	/**
	 * 加密后使用的秘钥
	 */
	public static final byte  TAG_ENCRYPT_SKEY = (byte) 0xD1;
	
	/**
	 * SSF33秘钥
	 */
	public static final byte  TAG_SSF33_KEY = (byte) 0xCF;
	
	/**
	 * 初始iv
	 */
	public static final byte  TAG_INITIAL_IV = (byte) 0xD0;
	
	/**
	 * 加密的明文或签名后的数据
	 */
	public static final byte TAG_ENCRYPT_OR_SIGNNED_TEXT = (byte) 0xCD;
	
	/**
	 * 原始数据
	 */
	public static final byte TAG_ORIGINAL_TEXT = (byte) 0xCC;
		
	/**
	 *  原始数据的sha1值
	 */
	public static final byte  TAG_DATASHA1 = (byte) 0xD4;
	
	/**
	 * 拼串格式的pubkey
	 */
	public static final byte TAG_SM2PUB = (byte) 0xC9;

	/**
	 * 秘钥类型，签名，加密
	 */
	public static final byte TAG_KEY_TYPE = (byte) 0xC1;
	
	/**
	 * 摘要算法标志
	 */
	public static final byte TAG_DIGEST_ALG_TYPE = (byte) 0xCE;
	
	/**
	 * RSAPUBKEY.MODULUS:RSA N值 
	 */
	public static final byte TAG_N = (byte) 0xC2;


	/**
	 * RSAPUBKEY.PUBEXP:RSA E值  
	 */
	public static final byte TAG_E = (byte) 0xC3;

	/**
	 * RSAPRIVATEKEY: RSA p
	 */
	public static final byte TAG_P = (byte) 0xC4;

	/**
	 * RSAPRIVATEKEY: RSA q
	 */
	public static final byte TAG_Q = (byte) 0xC5;

	/**
	 * RSAPRIVATEKEY: RSA dp
	 */
	public static final byte TAG_DP = (byte) 0xC6;

	/**
	 * RSAPRIVATEKEY: RSA dq
	 */
	public static final byte TAG_DQ = (byte) 0xC7;
	
	/**
	 * RSAPRIVATEKEY: RSA pq
	 */
	public static final byte TAG_PQ = (byte) 0xC8;
	
	/**
	 * X509证书
	 */
	public static final byte TAG_X509_CERTIFICATION = (byte) 0xCB;
	
	
	/**
	 *  SHA256的DER编码长度
	 */
	static final byte PKCS_1_SHA_256_DER_CODE_LENGTH = 0x13;
	
	/**
	 *  SHA1的DER编码长度
	 */
	static final byte PKCS_1_DER_CODE_LENGTH = 0x0F;
	
	
	
	
	/**
	 * Creating an instance gains nothing, since the class holds no instance state.
	 */
	public SDKConstant()
	{
	
	}
	
}
