/*
 * Init, state query, release and error-text contract shared by the check singletons.
 */
package com.drabetec.util;

/**
 * 模块接口：初始化、释放与错误信息
 */
public interface BaseModuleInterface {
	boolean Init();

	boolean IsInit();

	boolean Release();

	String getLastError();
}
