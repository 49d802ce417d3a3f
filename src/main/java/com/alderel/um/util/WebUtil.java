package com.alderel.um.util;

/**
 * The older SDK's request parsing: the same as com.alderel.umplus.util.WebUtil.
 */
public class WebUtil extends com.alderel.umplus.util.WebUtil {
}
