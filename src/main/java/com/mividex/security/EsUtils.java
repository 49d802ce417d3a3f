/*
 * Java side of native routines for building certificate requests, reading a public key back from a
 * request, asymmetric encryption, building PKCS#7 signed data and issuing certificates from
 * request data. The public wrappers turn EsDevice public key objects into raw byte arrays and
 * allocate output buffers of a fixed or estimated size. They pass the buffer lengths in
 * one-element int arrays, which hold the capacity going in and are read back as the used length.
 * Each wrapper then copies out only that many bytes. A native status of 0 is treated as success.
 */
package com.mividex.security;

import com.mividex.slotapi.EsDevice;
import com.mividex.slotapi.EsRSAPublicKey;
import com.mividex.slotapi.EsSM2PublicKey;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class EsUtils {

    private static native byte[] generateP10RequestInfo(int modLength, int algorithm, byte[] modulus, byte[] exponent,
                                               String dnString, boolean isSign);

    /**
     * RSA keys fill the two byte-array slots with N and E, and SM2 keys use the same slots for the
     * point coordinates X and Y. Any other key type returns null without a native call.
     */
    public static byte[] generateP10RequestInfo(EsDevice.EsPublicKey publicKey, String dnString, boolean isSign) {
        int modLength;
        int algorithm;
        byte[] modulus;
        byte[] exponent;
        if (publicKey instanceof EsRSAPublicKey) {
            EsRSAPublicKey esRSAPublicKey = (EsRSAPublicKey) publicKey;
            modLength = esRSAPublicKey.getModLength();
            algorithm = esRSAPublicKey.getAlgorithmType();
            modulus = esRSAPublicKey.getN();
            exponent = esRSAPublicKey.getE();
        } else if (publicKey instanceof EsSM2PublicKey) {
            EsSM2PublicKey esSM2PublicKey = (EsSM2PublicKey) publicKey;
            modLength = esSM2PublicKey.getModLength();
            algorithm = esSM2PublicKey.getAlgorithmType();
            modulus = esSM2PublicKey.getX();
            exponent = esSM2PublicKey.getY();
        } else {
            return null;
        }
        return generateP10RequestInfo(modLength, algorithm, modulus, exponent, dnString, isSign);
    }

    public static native byte[] generateCompleteP10(byte[] modulus, byte[] exponent, int signAlgorithm);

    public static native int getTmpKeypairFromCompleteP10(byte[] completeP10Data, int[] pubKeyInt, int[] sigAlgorithm,
                                                   byte[] keyModulus, int [] modLen, byte[] keyExponent, int [] expLen);


    /**
     * Each buffer holds 512 bytes. modLen and expLen start at that capacity and are then used as
     * the copy lengths, and ints[0] becomes the key's modulus length. A nonzero status returns
     * null.
     */
    public static EsDevice.EsPublicKey getTmpKeypairFromCompleteP10(byte[] completeP10Data) {
        int[] ints = new int[1];
        int[] sigAlgorithm = new int[1];
        byte[] tmpModulus = new byte[512];
        byte[] tmpExponent = new byte[512];
        int[] modLen = {tmpModulus.length};
        int[] expLen = {tmpExponent.length};
        int status = getTmpKeypairFromCompleteP10(completeP10Data, ints, sigAlgorithm, tmpModulus, modLen, tmpExponent, expLen);
        if (status != 0) {
            return null;
        }

        EsDevice.EsPublicKey publicKey;

        // algorithm 1 is an RSA key, anything else is taken as SM2
        if (sigAlgorithm[0] == 1) {
            EsRSAPublicKey esRSAPublicKey = new EsRSAPublicKey();
            publicKey = esRSAPublicKey;
            esRSAPublicKey.setModLength(ints[0]);
            // Trims the buffer to the reported length. A reported length above 512 makes
            // System.arraycopy throw IndexOutOfBoundsException.
            byte[] modulus = new byte[modLen[0]];
            System.arraycopy(tmpModulus, 0, modulus, 0, modLen[0]);
            esRSAPublicKey.setN(modulus);
            byte[] exponent = new byte[expLen[0]];
            System.arraycopy(tmpExponent, 0, exponent, 0, expLen[0]);
            esRSAPublicKey.setE(exponent);
        } else {
            EsSM2PublicKey esSM2PublicKey = new EsSM2PublicKey();
            publicKey = esSM2PublicKey;
            esSM2PublicKey.setModLength(ints[0]);
            byte[] modulus = new byte[modLen[0]];
            System.arraycopy(tmpModulus, 0, modulus, 0, modLen[0]);
            esSM2PublicKey.setX(modulus);
            byte[] exponent = new byte[expLen[0]];
            System.arraycopy(tmpExponent, 0, exponent, 0, expLen[0]);
            esSM2PublicKey.setY(exponent);
        }

        return publicKey;
    }

    /**
     * The output buffer is the input length plus 256, so a 32-byte input gets 288 bytes. The
     * cipher text is written to oCipherTxt only when the status is 0, and the status is returned
     * in every case.
     */
    public static int asymEncrypt(byte[] iSvrPubKey, byte[] iInData, ByteArrayOutputStream oCipherTxt) {

        int[] ints = new int[1];
        ints[0] = iInData.length + 256;

        byte[] mData = new byte[iInData.length + 256];
        int ret = asymEncryptWithExCert(iSvrPubKey, iInData, mData, ints);
        if (ret == 0) {
            oCipherTxt.write(mData, 0, ints[0]);
        }

        return ret;
    }

    native private static int asymEncryptWithExCert(byte[] iSvrPubKey, byte[] iInData, byte[] oOutData, int[] oOutDataLen);

    /**
     * The buffer is the data length plus the certificate length plus 4096, so 100 data bytes and a
     * 1200-byte certificate give 5396. Failure, or a zero output length, returns an empty array
     * rather than null.
     */
    public static byte[] P7EncodeSignedData(byte[] iData, byte[] iExCertBuf, int iExCertLen, int iFlags, byte[] iSignature) {
        byte[] oP7Buffer = new byte[iData.length + 4096 + iExCertBuf.length];
        int[] ints = new int[1];
        ints[0] = oP7Buffer.length;
        int ret = constructP7(iData, iExCertBuf, iExCertLen, iFlags, iSignature, oP7Buffer, ints);
        if (ret == 0 && ints[0] > 0) {
            byte[] p7 = new byte[ints[0]];
            System.arraycopy(oP7Buffer, 0, p7, 0, ints[0]);
            return p7;
        } else {
            return new byte[0];
        }
    }

    native private static int constructP7(byte[] iData, byte[] iExCertBuf, int iExCertLen, int iFlags, byte[] iSignature, byte[] oP7Buffer, int[] oP7Len);

    /**
     * certName is inserted unchanged, so any comma in it adds more DN components.
     */
    public static String setDN(String certName) {
        return "CN=" + certName + ",OU=Mividex,O=Mividex";
    }

    native static public byte[] serverConstructCertFromP10Data(byte[] iData, String iDN);

    native static private int serverConstructDoubleCertFromP10Data(byte[] iData, String iSignDN, String iEncryptDN, byte[] oSignCertBuf, int[] oSignCertLen, byte[] oEncryptCertBuf, int[] oEncryptCertLen, byte[] oCaCertBuf, int[] oCaCertLen);
    
    /**
     * Allocates three 4096-byte buffers whose lengths are passed in and read back. A nonzero
     * status returns null. On success the list always holds exactly three arrays in the order
     * signing certificate, encryption certificate, CA certificate.
     */
    static public List<byte[]> serverConstructDoubleCertFromP10Data(byte[] iData, String iSignDN, String iEncryptDN) {
    	int bufSize = 4096;
        byte[] signCert = new byte[bufSize];
        byte[] encryptCert = new byte[bufSize];
        byte[] caCert = new byte[bufSize];
        int[] signCertLen = new int[1];
        signCertLen[0] = bufSize;
        int[] encryptCertLen = new int[1];
        encryptCertLen[0] = bufSize;
        int[] caCertLen = new int[1];
        caCertLen[0] = bufSize;
    	int status = serverConstructDoubleCertFromP10Data(iData, iSignDN, iEncryptDN, signCert, signCertLen, encryptCert, encryptCertLen, caCert, caCertLen);
    	if (status != 0) {
    		return null;
    	}
    	List<byte[]> list = new ArrayList<byte[]>(3);
        byte[] oSignCertBuf = new byte[signCertLen[0]];
        byte[] oEncryptCertBuf = new byte[encryptCertLen[0]];
        byte[] oCaCertBuf = new byte[caCertLen[0]];
        System.arraycopy(signCert, 0, oSignCertBuf, 0, oSignCertBuf.length);
        System.arraycopy(encryptCert, 0, oEncryptCertBuf, 0, oEncryptCertBuf.length);
        System.arraycopy(caCert, 0, oCaCertBuf, 0, oCaCertBuf.length);
        list.add(oSignCertBuf);
        list.add(oEncryptCertBuf);
        list.add(oCaCertBuf);
    	return list;
    }
}
