/*
 * Stand-in: a struct of the face library's Java face (the native library cannot be had): a face
 * box in image pixels.
 */
package com.drabetec.so.struct;

public class OFRect {
	public int iLeft;
	public int iTop;
	public int iRight;
	public int iBottom;
}
