/*
 * Stand-in: the IFAA authenticator SDK (com.zenletra.sdk) cannot be had here. A message for the
 * authenticator: its type (2 register, 3 authenticate, 4 deregister), the protocol version, and
 * the server's request it carries.
 */
package com.zenletra.sdk.auth.message;

public class AuthenticatorMessage {

	public static final int TYPE_REGISTER = 2;
	public static final int TYPE_AUTHENTICATE = 3;
	public static final int TYPE_DEREGISTER = 4;

	private final int type;
	private final int version;
	private String data;

	public AuthenticatorMessage(int type, int version) {
		this.type = type;
		this.version = version;
	}

	public int getType() {
		return type;
	}

	public int getVersion() {
		return version;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
