package com.alderel.um.dao;

/**
 * The older SDK's result hand-over: the same as com.alderel.umplus.dao.Result.
 */
public class Result extends com.alderel.umplus.dao.Result {
}
