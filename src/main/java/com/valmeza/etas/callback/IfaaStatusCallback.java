package com.valmeza.etas.callback;

import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.model.json.IfaaServerResponse;

/**
 * The outcome of IfaaStatus.check: registered (the server's response, with the token), or the
 * code that tells why not.
 */
public interface IfaaStatusCallback {
	void onOK(IfaaServerResponse response);

	void onError(IfaaCommon.IFAAErrorCodeEnum code, String message);
}
