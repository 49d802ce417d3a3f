/*
 * Stand-in: a struct of the face library's Java face (the native library cannot be had): the
 * packaged photos of one check.
 */
package com.drabetec.so.struct;

public class OFDataParam {
	public byte[] DataBuf;
}
