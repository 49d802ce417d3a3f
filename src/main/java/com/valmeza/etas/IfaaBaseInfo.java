package com.valmeza.etas;

import android.content.Context;

import com.zenletra.sdk.api.Authenticator;
import com.zenletra.sdk.api.AuthenticatorManager;

/**
 * What the host gives every SDK call: its context, the user, the authentication type, the
 * transaction the server is told of, the IFAA server's address and the default prompt's texts.
 * The transaction type is part of the key the token is kept under, so register, authenticate and
 * deregister of one user must use the same one.
 */
public class IfaaBaseInfo {
	/** 默认界面是否显示 "Powered by IFAA" */
	public static boolean showPowerByIfaaTv = false;

	public enum IFAAAuthTypeEnum {
		AUTHTYPE_FINGERPRINT(1),
		AUTHTYPE_FACE(2);

		private final int value;

		IFAAAuthTypeEnum(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private final Context context;
	private IFAAAuthTypeEnum authType = IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
	private String userID;
	private String requestVersion = "1.0";
	private String ifaaVersion = "2.0";
	private String transactionID;
	private String transactionPayload;
	private String transactionType;
	private String url;
	private boolean usingDefaultAuthUI = true;
	private String reasionTitle;
	private String fallbackTitle;

	public IfaaBaseInfo(Context context) {
		this.context = context;
	}

	/** The device's authenticator for the authentication type. */
	public Authenticator getAuthenticator() {
		return AuthenticatorManager.create(context, authType.getValue());
	}

	public Context getContext() {
		return context;
	}

	public IFAAAuthTypeEnum getAuthType() {
		return authType;
	}

	public void setAuthType(IFAAAuthTypeEnum authType) {
		this.authType = authType;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getRequestVersion() {
		return requestVersion;
	}

	public String getIfaaVersion() {
		return ifaaVersion;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public String getTransactionPayload() {
		return transactionPayload;
	}

	public void setTransactionPayload(String transactionPayload) {
		this.transactionPayload = transactionPayload;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean getUsingDefaultAuthUI() {
		return usingDefaultAuthUI;
	}

	public void setUsingDefaultAuthUI(boolean usingDefaultAuthUI) {
		this.usingDefaultAuthUI = usingDefaultAuthUI;
	}

	public String getReasionTitle() {
		return reasionTitle;
	}

	public void setReasionTitle(String reasionTitle) {
		this.reasionTitle = reasionTitle;
	}

	public String getFallbackTitle() {
		return fallbackTitle;
	}

	public void setFallbackTitle(String fallbackTitle) {
		this.fallbackTitle = fallbackTitle;
	}
}
