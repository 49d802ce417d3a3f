/*
 * Stand-in: a struct of the face library's Java face (the native library cannot be had): the
 * library's version and description (GB2312 bytes).
 */
package com.drabetec.so.struct;

public class OFVersionParam {
	public int iVersion1;
	public int iVersion2;
	public int iVersion3;
	public int iVersion4;
	public byte[] strDescription;
}
