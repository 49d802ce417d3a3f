/*
 * Parses a reply of the form {returnCode, returnMsg, result}; returnCode is required, and the
 * other two default to an empty string.
 */
package com.alderel.gsyct.model;

import net.sf.json.JSONObject;

/**
 * UniTrust 接口返回的 JSON {returnCode, returnMsg, result}。无法解析的文本按失败处理。
 */
public class APPResponse {
	/**
	 * Stays -1 when parsing fails; returnMsg then carries the raw text, for example a non-JSON
	 * body.
	 */
	private int returnCode = -1;
	private String returnMsg = "";
	private String result = "";

	public APPResponse(String json) {
		try {
			JSONObject jb = JSONObject.fromObject(json);
			returnCode = jb.getInt("returnCode");
			returnMsg = jb.optString("returnMsg", "");
			result = jb.optString("result", "");
		} catch (Exception e) {
			returnMsg = "返回数据错误:" + json;
		}
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public String getResult() {
		return result;
	}
}
