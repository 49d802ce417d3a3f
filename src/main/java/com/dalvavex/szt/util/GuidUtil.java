/*
 * Returns a fresh random UUID string on every call.
 */
package com.dalvavex.szt.util;

import java.util.UUID;

/**
 * 生成流水号
 */
public class GuidUtil {
	public static String CreateGuid() {
		return UUID.randomUUID().toString();
	}
}
