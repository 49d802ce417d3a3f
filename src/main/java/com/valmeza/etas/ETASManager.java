package com.valmeza.etas;

import android.content.Context;

import com.zenletra.sdk.api.AuthenticatorManager;

/**
 * SDK-wide actions.
 */
public class ETASManager {

	/** 取消正在进行的认证：the authenticator's running operation of that type ends as cancelled. */
	public static void ifaaCancel(Context context, IfaaBaseInfo.IFAAAuthTypeEnum authType) {
		AuthenticatorManager.create(context, authType.getValue()).cancel();
	}
}
