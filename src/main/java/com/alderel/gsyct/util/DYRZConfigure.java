/*
 * Supplies this app's fixed identifier and a Base64 PKCS#8 private key for the multi-source
 * authentication service through one eagerly created instance. Callers get the instance with
 * getInstance and read the two values with getAppID and getPriKey. Nothing here signs, decodes or
 * checks the key, and both values are constants that never change at run time.
 */
package com.alderel.gsyct.util;

/**
 * 本应用在多源认证（DYRZ）服务登记的 app_id 与应用私钥（PKCS#8，Base64）。服务端持有对应的公钥；
 * 这里是本机替身服务器（stubs/standin/DyrzServer）登记的商户。
 */
public class DYRZConfigure {
	private static final String APP_ID = "gsyct";
	/**
	 * Kept as one Base64 string made of literal parts joined at compile time; a consumer must
	 * Base64-decode it and read it as PKCS#8 before use.
	 */
	private static final String PRI_KEY =
			"MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCxxmHbrqa6Mdb64R14AV4P6xxz" +
			"+rFKuCbxiSxCE8Ez7aF0WFaMaBio/hekksojf2JvXjSgwZ9UUwWJwy3d31Gl3nPdgxFPxxXqYeFz" +
			"F5eVKGntePqnStZwwv7U/yzCcwWIUGRbtECotp0yxXCqNXaen0Kp/afV+JcixRUkTkcCtu+aF++T" +
			"5Q9z2G9vgSoYlGi1xvG1qOgDJMMxHww/ktepd6lfQ1tKuwkGmp9GSzql03CYw2+vDcIDFj0v6ctx" +
			"4YH9SDrRK5QkVew4BWHa5kVF1y/Ntw3imsHUFR8n5VZVbkh6O3V/xVl4lzliHcPDkkoqnjH0nA/h" +
			"ZNvrS5U5NdCiIjFEAUKVwjNQRXBnfd3x/OsT3j7J11JfZVfZdwfOPEHvATGMENq5/m8T0e6FlKgy" +
			"wB5ig55YhekrcdrVMwz5O7yzedcFdMbmFvcU50vXjV6F2oPezJ2OXiUZx2zQz3BPGzc+zdlpPVM8" +
			"EqjkrZOqwdzL3ithkjiJyqFZ7QE4r2oUPSoPaX5u1009g4auPtL2TFv0bWH7HdOcScgUPWvo5e9y" +
			"ZNJ6j93YfNrBkGl/u0J22Rkgp8zJPFcrmA7MqSwjU670147IQuU2KH0zXSp26Otrvtj4qbozreet" +
			"h2LdkfzgeV5v3aaqAZtX54sVAokvut3HAe5+/mLYKcJ8B+FjWq6K7wRWp5QVLULJlBYfLiL4OTP5" +
			"IF0C5ItDpbe+kb1MzNBgQMGGqHr3UfWQCucMmVX3PIk7LGDD+y9lU33xppHgVTQtHSol06gskDaa" +
			"q/8wpEle5UKoki/CH19zKVBOMDtehLC2+BYiq3Lxzl2JC9/LW9TgPNPmrSiA5mMRM+WILYVoVxLP" +
			"sdhNv4O3hWJEqGKDIh2kDv4lT0+P7pRucuJGbXjpYavHQTtvWHjzs+TCs/xf8leWkyp05oGAfCa+" +
			"bnUQGzr0w1AW/Gc6weF/0XU9Jw8KasPV2GezMn5SAnVsfNJw1MhNenUJ/K4KmUFUDgShvuIWtWxp" +
			"tojeLi3o/lIQlDIrxYFyOvj3w8flO6teRAWJvPh+15rpr1ZJvzGv3h2KSKche8vbHm9Ql9SUwHo4" +
			"dhQiIeYBb+oAqVrUu0KINM4gFK7z6PUqKc20MpNPYMQmtMghKyqyl/RIx1dyRbMb9gX5QVyeCTm6" +
			"QB4YV85mgeGcA3rqL4fQg/Esi9rP45H2d+EmJ4WAh0MMU6KS4e53LTOOHeCDMWTyeZncFwSpcRow" +
			"MmM0VZwpQS4t2o3Uk+em0VuFOUdZbyfOdNzIxfk4eJuXcNfZihH826F8pXQO3+Jx+rNLZFD3tQWn" +
			"KXigkQ3urr/DmAos/Za/9m3sZ5fEiDlypj520v1b1l4Ml4YjCk2w45KnvyGhBwXtRmRUOxp318Vp" +
			"xfICFmMQiDdggUcxA/uMAeZQHLG2elivbEDVSMPR4x/kM79WLGqzdAND3nguwsBXf0dzUuToktPk" +
			"HY4NNcd0uYC1MYY0GBmKWOZCE117JPNAOK+dByE7kFtFeMchcukM8tJJtDBGo5AZJRQNPMJRlcPf" +
			"3sm5z13mXXej/jS2zpEcutcR5O8=";

	/**
	 * Created when the class loads, so getInstance needs no locking and always returns the same
	 * object.
	 */
	private static final DYRZConfigure INSTANCE = new DYRZConfigure();

	/**
	 * Private, so no second instance can be made from outside.
	 */
	private DYRZConfigure() {
	}

	public static DYRZConfigure getInstance() {
		return INSTANCE;
	}

	public String getAppID() {
		return APP_ID;
	}

	public String getPriKey() {
		return PRI_KEY;
	}
}
