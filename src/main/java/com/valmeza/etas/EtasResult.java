package com.valmeza.etas;

/**
 * The outcome of an SDK call: its code and, on success, the next request for the server or the
 * token; else a message that tells why.
 */
public class EtasResult {
	private final IfaaCommon.IFAAErrorCodeEnum code;
	private final String message;

	public EtasResult(IfaaCommon.IFAAErrorCodeEnum code, String message) {
		this.code = code;
		this.message = message;
	}

	public IfaaCommon.IFAAErrorCodeEnum getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
