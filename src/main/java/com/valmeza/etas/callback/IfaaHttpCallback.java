package com.valmeza.etas.callback;

import com.valmeza.etas.IfaaCommon;

/**
 * The reply of the IFAA server to one request: the HTTP status, the body and the process it
 * belongs to.
 */
public interface IfaaHttpCallback {
	void onCompeleted(int status, String info, IfaaCommon.IFAAProcess ifaaProcess);
}
