package com.valmeza.etas.biz;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaCommon;

/**
 * The host's callback for register, authenticate and deregister: the authenticator's statuses,
 * then the result (on success the JSON to send to the server).
 */
public interface EtasAuthenticatorCallback {
	void onStatus(IfaaCommon.AuthStatusCode status);

	void onResult(EtasResult result);
}
