package com.alderel.umplus.util;

/**
 * The SDK's constants: those of com.alderel.um.util.CommonConst, plus the SM2 app id the calls
 * set for the SIM-key SDK.
 */
public class CommonConst extends com.alderel.um.util.CommonConst {
	public static String JSHECACCISTD_SM2_APPID = "";
}
