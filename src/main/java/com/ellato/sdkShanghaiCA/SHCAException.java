/*
 * Despite its name, an enum of result codes rather than an Exception subclass. Each constant pairs
 * a numeric code with a description. SUCCESS is 0, FAILED is 1, and the specific errors run from
 * 1000 to 1021.
 */
package com.ellato.sdkShanghaiCA;

/**
 * Codes are unique across constants, which getEnumName relies on to return a single description.
 */
public enum SHCAException
{
	//程序层面SDK给的错误提示
	/**
	 *执行失败
	 */
	FAILED(1, "执行失败"),

	/**
	 * 操作成功
	 */
	SUCCESS(0, "执行成功"),

	/**
	 * 手机不支持蓝牙
	 */
	BLE_NOT_Support(1000, "手机不支持蓝牙"),

	/**
	 * 手机支持蓝牙但未开启
	 */
	BLE_NOT_OPEN(1001, "手机支持蓝牙但未开启"),

	/**
	 *  蓝牙未连接或已断开
	 */
	BLE_NOT_CONNECT(1002, "蓝牙未连接或已断开"),

	/**
	 * 容器已被临时锁定
	 */
	CONTAINER_BLOCKED_TEMPORARY(1004,"容器已被临时锁定"), 
	
	SERVICE_BLOCKED(1005,"服务已被锁定"),
	/**
	  * 未验pin
	  */
	PIN_UN_VERIFY(1006,"请先验证PIN"),

	/**
	 * 数据格式有误
	 */
	DATA_INVALID(1007,"数据格式有误"), 
	
	LACK_OF_SPACE(1008,"空间不足"),
	
	CONTAINER_NOT_EXIST(1009,"容器不存在"),
	
	GET_SERVICE_FAILED(1010,"获取服务失败"),
	
	KEY_PIN_INVALID(1011,"PIN无效"),
	
	KEY_PIN_NO_MATCH(1012,"PIN不正确"),
	
	TRANSMIT_TIMEOUT(1013,"与蓝牙key通信超时"),
	
	EVENT_SET_ERROR(1014, "环境初始化失败"),

	INVALID_PARAMETER(1015, "参数错误"),
	
	/**
	 * 没有匹配的证书用途
	 */
	KEY_TYPE_ERROR(1016, "没有匹配的证书用途"),
	/**
	 * 未登录
	 */
	NO_LOGIN(1017, "未登录"),
	
	/**
	 * 证书非法
	 */
	CERT_INVALID(1018, "证书非法"), 
	
	/**
	 * 证书存储异常
	 */
	CERT_SAVE_EXCEPTION(1019, "证书存储异常"),
	/**
	 * 创建容器失败
	 */
	CREATE_CONTAINER_ERROR(1020,"创建容器失败"),

	/**
	 *没有找到匹配的容器名
	 */
	NO_MATCH_ALIAS(1021,"没有找到匹配的容器名")
	;

	/***
	 * 结果代码
	 */
	private final int resCode;
	/***
	 * 结果描述
	 */
	private final String resDesc;

	/**
	 * Enum constructors are implicitly private; each constant supplies its code and text here.
	 */
	private SHCAException(int resCode, String resDesc)
	{
		this.resCode = resCode;
		this.resDesc = resDesc;
	}

	public int getResCode()
	{
		return resCode;
	}

	public String getResDesc()
	{
		return resDesc;
	}

	/****
	 * 通过结果代码获取结果描述
	 * 
	 * @param resCode
	 * @return
	 */
	public static String getEnumName(int resCode)
	{
		// Linear scan over all constants, for example 1012 returns the PIN-mismatch text. A code
		// that matches no constant, such as 1003, returns the empty string.
		for (SHCAException re : SHCAException.values())
		{
			if (re.getResCode() == resCode)
			{
				return re.resDesc;
			}
		}
		return "";
	}
	
}
