/*
 * Holds the SM2 curve parameters as shared static BigInteger, curve and base-point objects, which
 * JSm2Utils reads during verification. It also computes Z, the SM3 hash of the user ID length and
 * bytes, the curve coefficients, the base point and the public key, each coordinate fixed at 32
 * bytes.
 */
package com.alderel.sm2utils;

import java.math.BigInteger;

import org.spongycastle.math.ec.ECCurve;
import org.spongycastle.math.ec.ECFieldElement;
import org.spongycastle.math.ec.ECPoint;

public class SM2 {
	static String[] sm2_param = {
	    "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF",//p
	    "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC",//a
	    "28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93",//b
	    "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",//n
	    "32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7",//gx
	    "BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0" //gy
	};

	static BigInteger ecc_p = new BigInteger(sm2_param[0], 16);
	static BigInteger ecc_a = new BigInteger(sm2_param[1], 16);
	static BigInteger ecc_b = new BigInteger(sm2_param[2], 16);
	public static BigInteger ecc_n = new BigInteger(sm2_param[3], 16);
	static BigInteger ecc_gx = new BigInteger(sm2_param[4], 16);
	static BigInteger ecc_gy = new BigInteger(sm2_param[5], 16);
	static ECFieldElement       ecc_gx_fieldelement = new ECFieldElement.Fp(ecc_p, ecc_gx);
	static ECFieldElement       ecc_gy_fieldelement = new ECFieldElement.Fp(ecc_p, ecc_gy);
	static ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b);
	/**
	 * The base point is built directly from gx and gy on ecc_curve, and both are parsed from the
	 * hex table above.
	 */
	static ECPoint ecc_point_g = new ECPoint.Fp(ecc_curve, ecc_gx_fieldelement, ecc_gy_fieldelement);
	
	/**
	 * Same copying rule as JSm2Utils.subByte, but as an instance method.
	 */
	public byte[] subByte(byte[] input, int startIndex, int length){
	    byte[] bt = new byte[length];
	    for(int i=0;i<length;i++){
	        bt[i] = input[i+startIndex];
	    }
	    return bt;
	}
	
	public byte[] Sm2GetZ(byte[] userId, ECPoint userKey){
		SM3Digest sm3 = new SM3Digest();
		// The ID length is in bits and only its low 16 bits are hashed, so a 16-byte ID gives 128,
		// written as 0x00, 0x80.
		int len = userId.length * 8;
	    sm3.update((byte) ((len >> 8) & 0xFF));
	    sm3.update((byte) (len & 0xFF));
	    sm3.update(userId, 0, userId.length);
	    
	    // A constant whose top bit is set (a starts with FF) serialises to 33 bytes with a leading
	    // sign byte, which is skipped. The else branch assumes exactly 32 bytes.
	    byte[] p = ecc_a.toByteArray();
	    if (p.length > 32){
	    	sm3.update(p, 1, 32);
	    }else{
	    	sm3.update(p, 0, 32);
	    }
	    p = ecc_b.toByteArray();
	    if (p.length > 32){
	    	sm3.update(p, 1, 32);
	    }else{
	    	sm3.update(p, 0, 32);
	    }
	    p = ecc_gx.toByteArray();
	    if (p.length > 32){
	    	sm3.update(p, 1, 32);
	    }else{
	    	sm3.update(p, 0, 32);
	    }
	    p = ecc_gy.toByteArray();
	    if (p.length > 32){
	    	sm3.update(p, 1, 32);
	    }else{
	    	sm3.update(p, 0, 32);
	    }
	    // Key coordinates may be short when their leading bytes are zero, so they are left-padded
	    // to 32 bytes instead of being read past their end.
	    p = userKey.getX().toBigInteger().toByteArray();
	    if (p.length > 32){
	    	sm3.update(p, 1, 32);
	    }else if(p.length == 32){
	    	sm3.update(p, 0, 32);
	    }else{
	    	//补零
	    	System.out.println("x<32");
	    	byte[] inHex = new byte[32];
	    	for(int idx=0;idx<p.length;idx++){
	    		inHex[32-p.length+idx] = p[idx];
	    	}
	    	sm3.update(inHex, 0, 32);
	    }
	    p = userKey.getY().toBigInteger().toByteArray();
	    if (p.length > 32){
	    	sm3.update(p, 1, 32);
	    }else if(p.length == 32){
	    	sm3.update(p, 0, 32);
	    }else{
	    	//补零
	    	System.out.println("y<32");
	    	byte[] inHex = new byte[32];
	    	for(int idx=0;idx<p.length;idx++){
	    		inHex[32-p.length+idx] = p[idx];
	    	}
	    	sm3.update(inHex, 0, 32);
	    }
	    byte[] md = new byte[sm3.getDigestSize()];
	    sm3.doFinal(md, 0);
	    return md;
	}
	
}
