/*
 * Stand-in: the IFAA authenticator SDK (com.zenletra.sdk) cannot be had here. The result of
 * Authenticator.process: 100 success (data: the signed response for the server), 102 cancelled,
 * 103 no matching finger, 113 timed out, 104 any other failure (the error message says which).
 */
package com.zenletra.sdk.auth.message;

public class AuthenticatorResponse {

	public static final int RESULT_SUCCESS = 100;
	public static final int RESULT_CANCELED = 102;
	public static final int RESULT_FAIL = 103;
	public static final int RESULT_ERROR = 104;
	public static final int RESULT_TIMEOUT = 113;

	private final int result;
	private final String data;
	private final String errorMessage;

	public AuthenticatorResponse(int result, String data, String errorMessage) {
		this.result = result;
		this.data = data;
		this.errorMessage = errorMessage;
	}

	public int getResult() {
		return result;
	}

	public String getData() {
		return data;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
