/*
 * SM2 public key whose X and Y coordinates are supplied through setters; the constructor marks the
 * algorithm type as 2.
 */
package com.mividex.slotapi;

import java.io.ByteArrayOutputStream;

public class EsSM2PublicKey extends EsDevice.EsPublicKey{
	
	private byte[] X;
	private byte[] Y;
	
	public EsSM2PublicKey(){
		setAlgorithmType(2); // SM2
	}
	
	/**
	 * Concatenates X then Y into a new array, e.g. two 32-byte coordinates give 64 bytes, and both
	 * must be set first; the empty catch only meets the checked IOException of write.
	 */
	@Override
	public byte[] getData(){
		ByteArrayOutputStream stream = new ByteArrayOutputStream(X.length + Y.length);
		try{
			stream.write(X);
			stream.write(Y);
		}catch(Exception e){
			
		}
		return stream.toByteArray();
	}

	public byte[] getX() {
		return X;
	}

	public byte[] getY() {
		return Y;
	}

	public void setAlgorithmType(int algorithmType) {
		this.algorithmType = algorithmType;
	}

	public void setModLength(int modLength) {
		this.modLength = modLength;
	}

	public void setX(byte[] x) {
		this.X = x;
	}

	public void setY(byte[] y) {
		this.Y = y;
	}
	

}
