/*
 * No-argument callback for work to run after a picture is taken.
 */
package com.drabetec.instance;

/**
 * 拍照完成后的回调
 */
public interface AfterPictureCallBack {
	void afterTakePicture();
}
