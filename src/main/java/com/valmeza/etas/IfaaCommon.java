package com.valmeza.etas;

/**
 * The SDK's codes: the outcome of a call, the statuses reported while the authenticator works,
 * and the process a server request belongs to.
 */
public class IfaaCommon {

	/** 错误码 */
	public enum IFAAErrorCodeEnum {
		SUCCESS,
		STATUS_NOT_SUPPORT,
		STATUS_NOT_ENROLLED,
		PERMISSION_DENIED,
		STATUS_RESULT_TEE_ERROR,
		SERVER_ERROR,
		POLICY_REJECTED,
		USER_REJECTED,
		APPID_NOT_FOUNDAPPID_NOT_FOUND,
		DEVICE_MODEL_NOT_FOUND,
		ERR_SIGNATURE_FAIL,
		STATUS_RESULT_AUTH_FAIL,
		STATUS_RESULT_CANCELED,
		STATUS_RESULT_FALLBACK,
		STATUS_RESULT_SYSTEM_BLOCK,
		STATUS_RESULT_TIMEOUT,
		STATUS_RESULT_SYSTEM_ERROR,
		STATUS_NOT_REGISTERED,
		STATUS_REGISTERED,
		STATUS_DELETED,
		CLIENT_ERROR,
		CLIENT_ERROR_MULTI_FP_NOT_SUPPORT,
		WRONG_AUTHDATAINDEX,
		NETWORK_ERROR
	}

	/** 认证过程状态码 (the ordinal travels in the prompt screens' broadcasts) */
	public enum AuthStatusCode {
		STATUS_WAITING_FOR_INPUT,
		STATUS_INPUTTING,
		STATUS_NO_MATCH,
		RESULT_SUCCESS,
		RESULT_FAIL,
		RESULT_CANCELED,
		RESULT_FALLBACK,
		RESULT_SYSTEMBLOCK,
		RESULT_TIMEOUT,
		RESULT_COMPLETED
	}

	/** The process a request to the IFAA server belongs to. */
	public enum IFAAProcess {
		CHECK_REG_STATUS,
		REGISTER,
		AUTHENTICATE,
		DEREGISTER
	}
}
