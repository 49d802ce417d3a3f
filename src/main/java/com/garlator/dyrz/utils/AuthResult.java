/*
 * Parses a result string made of key={value} parts separated by ';'. The braces around
 * resultStatus and result are stripped, then result is split on '&' into key=value pairs, from
 * which result_code and auth_code are kept. A field stays null when the input is empty or its key
 * is missing.
 */
package com.garlator.dyrz.utils;

import android.text.TextUtils;

/**
 * 支付宝授权结果：resultStatus={..};memo={..};result={k=v&k=v}，
 * 从 result 中取 result_code 与 auth_code。removeBrackets 时去掉值两侧的引号。
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;

    public AuthResult(String rawResult, boolean removeBrackets) {
        // Null or empty input leaves every field null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Splitting on ';' first means a ';' inside a value cuts it: memo={a;b} yields "b}", which
        // has no '=' and is skipped.
        for (String part : rawResult.split(";")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq).trim();
            // For example, "resultStatus={abc}" gives the key resultStatus and the value abc.
            String value = braced(part.substring(eq + 1).trim());
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            }
        }
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            // Only the first '=' splits the pair, so "auth_code=x=y" gives the value "x=y".
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // With removeBrackets set, "\"abc\"" becomes abc. A single quote character fails the
            // length check and is kept as it is.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    /**
     * Only a value that both starts with '{' and ends with '}' loses them; "{a" is returned
     * unchanged.
     */
    private static String braced(String value) {
        if (value.startsWith("{") && value.endsWith("}")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
