/*
 * Stand-in: the IFAA authenticator SDK (com.zenletra.sdk) cannot be had here. The callback of
 * Authenticator.process: statuses while the sensor works (1 waiting for a finger, 2 reading it,
 * 103 no match, 100 match, 113 timed out, 102 cancelled), then one result.
 */
package com.zenletra.sdk.auth;

import com.zenletra.sdk.auth.message.AuthenticatorResponse;

public interface AuthenticatorCallback {

	void onStatus(int status);

	void onResult(AuthenticatorResponse response);
}
