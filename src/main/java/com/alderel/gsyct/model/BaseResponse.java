/*
 * Base holding an integer return code and its return message.
 */
package com.alderel.gsyct.model;

/**
 * 响应base
 */

public class BaseResponse {
    int retCode;
    String retMsg;
}
