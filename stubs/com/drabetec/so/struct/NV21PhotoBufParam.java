/*
 * Stand-in: a struct of the face library's Java face (the native library cannot be had): one
 * kept camera frame, NV21 bytes and their size.
 */
package com.drabetec.so.struct;

public class NV21PhotoBufParam {
	public byte[] FeatureBuf;
	public int iWidth;
	public int iHeight;
}
