/*
 * RSA public key whose modulus N and exponent E are supplied through setters; the constructor
 * marks the algorithm type as 1.
 */
package com.mividex.slotapi;

public class EsRSAPublicKey extends EsDevice.EsPublicKey {
	private byte[] N;
	private byte[] E;

	public EsRSAPublicKey() {
		setAlgorithmType(1); // RSA
	}

	/**
	 * Returns a fresh copy of the modulus only, without E; N must be set first.
	 */
	@Override
	public byte[] getData(){
		byte[] data = new byte[N.length];
		System.arraycopy(N, 0, data, 0, N.length);
		return data;
	}
	
	public byte[] getE() {
		return E;
	}

	public byte[] getN() {
		return N;
	}

	public void setAlgorithmType(int algorithmType) {
		this.algorithmType = algorithmType;
	}

	public void setE(byte[] e) {
		E = e;
	}

	public void setModLength(int modLength) {
		this.modLength = modLength;
	}

	public void setN(byte[] n) {
		N = n;
	}
}
