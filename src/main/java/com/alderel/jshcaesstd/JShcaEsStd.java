/*
 * Drives a hardware key through one shared EsIBankDevice held in a process-wide singleton. Most
 * public methods forward to that device and store its return code in a static field. Successful
 * output comes back as Base64 text, as raw bytes or as ASN.1 bytes. Certificate requests,
 * signatures, PIN checks and changes, certificate storage and key removal run on the device. SM2
 * envelope encryption runs in software through EsUtils and the inherited cipher helpers. A return
 * code of 0 counts as success everywhere, and getLastErrorCode reports only the code from the
 * latest call.
 */
package com.alderel.jshcaesstd;

import android.annotation.SuppressLint;
import android.content.Context;

import com.mividex.ibankdevice.IBankDevice;
import com.mividex.ibankdevice.IBankDeviceCommon;
import com.mividex.security.EsUtils;
import com.mividex.slotapi.EsIBankDevice;
import com.mividex.slotapi.EsTypeDef;
import com.alderel.javasafeengine;
import com.alderel.shcaesdeviceinfo.shcaEsDeviceInfo;
import com.alderel.sm2utils.JSm2Utils;
import com.alderel.sm2utils.shcaP7structure;

import java.io.ByteArrayOutputStream;

import org.spongycastle.util.encoders.Base64;

public class JShcaEsStd extends javasafeengine {

	/**
	 * Built once by getIntence and never reset, so every caller shares one instance.
	 */
	private static JShcaEsStd sdk = null;
	/**
	 * Static and assigned in the constructor, so all instance methods use the same device object.
	 */
	private static EsIBankDevice esDevice = null;
	/**
	 * Overwritten by almost every method, so it reflects only the latest call made from any
	 * caller.
	 */
	private static int gLastErrorCode = 0;
	
	/**
	 * Only the first Context builds the instance; later calls return it and ignore their argument.
	 */
	public static JShcaEsStd getIntence(Context paramContext) {
		if (sdk == null) {
			sdk = new JShcaEsStd(paramContext);
			sdk.setContext(paramContext);
			return sdk;
		}
		return sdk;
	}
	
	private JShcaEsStd(Context cxt) {
		esDevice = EsIBankDevice.getInstance(cxt);
	}
	
	/**
	 * A null sn connects the audio key in the jack (type 1) without checking its serial number.
	 */
	public int connect(int type, String sn) {
		// A non-null serial number is turned into bytes with String.getBytes, which uses the
		// platform default charset.
		int nRet = esDevice.connect(type, sn == null ? null : sn.getBytes());
		gLastErrorCode = nRet;
		return nRet;
	}
	
	public int disconnect() {
		int nRet = esDevice.disconnect();
		gLastErrorCode = nRet;
		return nRet;
	}
	
	/**
	 * Returns null in two cases. If the device read fails, gLastErrorCode is non-zero. If the
	 * reported media id differs from sn, ignoring case, gLastErrorCode stays 0. A null sn takes
	 * the connected key, whatever its media id.
	 */
	public shcaEsDeviceInfo getDeviceInfo(int type, String sn) {
		IBankDeviceCommon.DeviceInfo deviceInfo = new IBankDeviceCommon.DeviceInfo();
		int nRet = 0;
		nRet = esDevice.getDeviceInfo(deviceInfo);
		gLastErrorCode = nRet;
		if(nRet == 0) {
			if(sn == null || sn.equalsIgnoreCase(deviceInfo.mediaId)) {
				shcaEsDeviceInfo devInfo = new shcaEsDeviceInfo();
				devInfo.isDefaultPin = deviceInfo.isDefaultPin;
				devInfo.sn = deviceInfo.mediaId;
				devInfo.maxRetry = deviceInfo.maxRetry;
				devInfo.retryCount = deviceInfo.retry;
				return devInfo;
			}
		}	
		return null;
	}
	
	public String genRSAPKCS10(String dn, String pin, int moduleLen) {
		String sRet = null;
		// Collects the request bytes the device writes; they are Base64-encoded only when the call
		// returns 0, otherwise the method returns null.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();;
		int inType;
		int nRet = -1;
		// Example: moduleLen 1024 gives type 1; 2048, or any other value such as 512, gives type
		// 2.
		if(moduleLen == 1024) {
			inType = 1;
		}else {
			inType = 2;
		}
		int keyindex[] = new int[1];
		// The key pair and request are made in one device call with SHA-1; this call differs from
		// genSM2PKCS10's only in the false flag, the type values and the hash.
		nRet = esDevice.generateCompleteP10(pin, dn, false, inType, 3, EsTypeDef.HASH_ALG_SHA1, keyindex, bout);
		gLastErrorCode = nRet;
		if(nRet == 0) {
			byte[] bP10 = Base64.encode(bout.toByteArray());
			sRet = new String(bP10);
		}
		return sRet;
	}
	
	public int verifyUserPinInRSA(String rsaPin) {
		// The listener only prints event codes to standard output; the returned value is
		// verifyPin's own code, here with type 1 where the SM2 variant passes 5.
		int nRet = esDevice.verifyPin(rsaPin, 1 ,new IBankDevice.DeviceEventListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onDeviceEvent(int eventType, int eventCode) {
				String msg  = String.format("eventType=%d,eventCode=%d", eventType, eventCode);
				System.out.println(msg);
			}
		});
		gLastErrorCode = nRet;
		return nRet;
	}
	
	public int verifyUserPinInSM2(String sm2Pin) {
		int nRet =  esDevice.verifyPin(sm2Pin, 5,new IBankDevice.DeviceEventListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onDeviceEvent(int eventType, int eventCode) {
				String msg  = String.format("eventType=%d,eventCode=%d", eventType, eventCode);
				System.out.println(msg);
			}
		});
		gLastErrorCode = nRet;
		return nRet;
	}
	
	/**
	 * Checks only the PIN passed with type 5; the type 1 check in verifyUserPinInRSA is not tried.
	 */
	public int verifyUserPin(String pin) {
		return verifyUserPinInSM2(pin);
	}
	
	public String genSM2PKCS10(String dn, String pin) {
		String sRet = null;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();;
		int nRet = -1;
		int keyindex[] = new int[1];
		// Passes true, 3 and 1 with SM3 where the RSA request passes false, the key-length type
		// and 3 with SHA-1.
		nRet = esDevice.generateCompleteP10(pin, dn, true, 3, 1, EsTypeDef.HASH_ALG_SM3, keyindex, bout);
		gLastErrorCode = nRet;
		if(nRet == 0) {
			byte[] bP10 = Base64.encode(bout.toByteArray());
			sRet = new String(bP10);
		}
		return sRet;
	}
	
	public byte[] doRSASignature(byte[] oridata, String pin) {
		byte[] bRet = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// oridata goes to the device as the value to sign under the SHA-1 id; the raw signature
		// bytes are returned, or null on failure.
		int nRet = esDevice.signHashValue(pin, EsTypeDef.HASH_ALG_SHA1, oridata, buffer, new IBankDevice.DeviceEventListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onDeviceEvent(int eventType, int eventCode) {
				String msg  = String.format("eventType=%d,eventCode=%d", eventType, eventCode);
				System.out.println(msg);
			}
		});
		gLastErrorCode = nRet;
		if(nRet == 0) {
			bRet = buffer.toByteArray();
		}
		return bRet;
	}
	
	public byte[] doRSASignature(byte[] oridata, String pin, int algoid) {
		byte[] bRet = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();;
		// Example: algoid 4 selects SHA-256, while 7, 0 or any unlisted value keeps the SHA-1
		// default.
		int tAlgoId = EsTypeDef.HASH_ALG_SHA1;
		if(algoid == 3) {
			tAlgoId = EsTypeDef.HASH_ALG_SHA1;
		}else if(algoid == 4) {
			tAlgoId = EsTypeDef.HASH_ALG_SHA256;
		}else if(algoid == 5) {
			tAlgoId = EsTypeDef.HASH_ALG_SHA384;
		}else if(algoid == 6) {
			tAlgoId = EsTypeDef.HASH_ALG_SHA512;
		}
		int nRet = esDevice.signHashValue(pin, tAlgoId, oridata, buffer, new IBankDevice.DeviceEventListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onDeviceEvent(int eventType, int eventCode) {
				String msg  = String.format("eventType=%d,eventCode=%d", eventType, eventCode);
				System.out.println(msg);
			}
		});
		gLastErrorCode = nRet;
		if(nRet == 0) {
			bRet = buffer.toByteArray();
		}
		return bRet;
	}
	
	public byte[] doSM2SignMessage(byte[] oridata, String pin) {
		byte[] bRet = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();;
		// signMessage receives the whole message with charset "UTF-8", unlike doSM2Signature,
		// which hands oridata to signHashValue; both convert the raw device output with
		// toAsn1EncodeWithSM2Sign.
		int nRet = esDevice.signMessage("UTF-8", pin, EsTypeDef.HASH_ALG_SM3, oridata, buffer, new IBankDevice.DeviceEventListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onDeviceEvent(int eventType, int eventCode) {
				String msg  = String.format("eventType=%d,eventCode=%d", eventType, eventCode);
				System.out.println(msg);
			}
		});
		gLastErrorCode = nRet;
		if(nRet == 0) {
			bRet = JSm2Utils.toAsn1EncodeWithSM2Sign(buffer.toByteArray());
		}
		return bRet;
	}
	
	public byte[] doSM2Signature(byte[] oridata, String pin) {
		byte[] bRet = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();;
		int nRet = esDevice.signHashValue(pin, EsTypeDef.HASH_ALG_SM3, oridata, buffer, new IBankDevice.DeviceEventListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onDeviceEvent(int eventType, int eventCode) {
				String msg  = String.format("eventType=%d,eventCode=%d", eventType, eventCode);
				System.out.println(msg);
			}
		});
		gLastErrorCode = nRet;
		if(nRet == 0) {
			bRet = JSm2Utils.toAsn1EncodeWithSM2Sign(buffer.toByteArray());
		}
		return bRet;
	}
	
	public int saveRSASignatureCert(String pin, String rsaCert) {
		int nRet = -1;
		// If decoding yields null the device is never called, and -1 is both recorded and
		// returned.
		byte[]bCert = Base64.decode(rsaCert);
		if(bCert != null) {
			nRet = esDevice.writeCertificate(bCert, pin, 2, 1);
		}
		gLastErrorCode = nRet;
		return nRet;
	}
	
	/**
	 * Writes under the pair 3, 1, the same pair detroySM2SignCert later removes.
	 */
	private int saveSM2SignatureCert(String pin, String signatureCert) {
		int nRet = -1;
		byte[]bCert = Base64.decode(signatureCert);
		if(bCert != null) {
			nRet = esDevice.writeCertificate(bCert, pin, 3, 1);
		}
		gLastErrorCode = nRet;
		return nRet;
	}
	private int importSM2EncryptPrikeyAndCert(String pin, String encryptCert, String encryptPrikeyCipher) {
		int nRet = -1;
		// Only the import result is recorded here; saveSM2DoubleCert records the final code,
		// including a failed certificate write.
		nRet = esDevice.importKeyPairSKF(pin, 3, 1, -1, Base64.decode(encryptPrikeyCipher));
		gLastErrorCode = nRet;
		if(nRet == 0) {
			nRet = esDevice.writeCertificate(Base64.decode(encryptCert), pin, 3, 4);
		}
		return nRet;
	}
	/**
	 * The signature certificate goes first. The encryption key and certificate follow only when it
	 * succeeds and both extra strings are non-null. With a null encryptCert the result is the
	 * signature write's code alone.
	 */
	public int saveSM2DoubleCert(String pin, String signatureCert, String encryptCert, String encryptPrikeyCipher) {
		int nRet = -1;
		nRet = saveSM2SignatureCert(pin, signatureCert);
		if((nRet == 0) && (encryptCert != null) && (encryptPrikeyCipher != null)) {
			nRet = importSM2EncryptPrikeyAndCert(pin, encryptCert, encryptPrikeyCipher);
		}
		gLastErrorCode = nRet;
		return nRet;
	}

	/**
	 * Returns the device bytes as Base64, or null with gLastErrorCode holding the device's code;
	 * the other read methods differ only in the two numbers passed.
	 */
	public String readRSASignatureCert() {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRet = -1;
		nRet = esDevice.readCertificate(3, 1, buffer);
		gLastErrorCode = nRet;
		if(nRet == 0) {
			String sCert = new String(Base64.encode(buffer.toByteArray()));
			return sCert;
		}
		return null;
	}
	
	public String readRSAEncryptCert() {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRet = -1;
		nRet = esDevice.readCertificate(4, 1, buffer);
		gLastErrorCode = nRet;
		if(nRet == 0) {
			String sCert = new String(Base64.encode(buffer.toByteArray()));
			return sCert;
		}
		return null;
	}
	
	public String readSM2SignatureCert() {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRet = -1;
		nRet = esDevice.readCertificate(1, 2, buffer);
		gLastErrorCode = nRet;
		if(nRet == 0) {
			String sCert = new String(Base64.encode(buffer.toByteArray()));
			return sCert;
		}
		return null;
	}
	
	public String readSM2EncryptCert() {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRet = -1;
		nRet = esDevice.readCertificate(4, 2, buffer);
		gLastErrorCode = nRet;
		if(nRet == 0) {
			String sCert = new String(Base64.encode(buffer.toByteArray()));
			return sCert;
		}
		return null;
	}
	
	/**
	 * The SM2 PIN changes first and the RSA PIN changes only if that succeeds, so a failure in the
	 * second step leaves the SM2 PIN already changed to newPin.
	 */
	public int  changePin(String oldPin, String newPin) {
		int nRet = -1;
		nRet = changeUserPinInSM2(oldPin, newPin);
		if(nRet == 0) {
			nRet = changeUserPinInRSA(oldPin, newPin);
		}
		return nRet;
	}
	
	public int changeUserPinInSM2(String oldPin, String newPin) {
		int nRet = esDevice.changePin(oldPin, newPin, 5,new IBankDevice.DeviceEventListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onDeviceEvent(int eventType, int eventCode) {
				String msg  = String.format("eventType=%d,eventCode=%d", eventType, eventCode);
				System.out.println(msg);
			}
		});
		gLastErrorCode = nRet;
		return nRet;
	}
	
	public int changeUserPinInRSA(String oldPin, String newPin) {
		int nRet = esDevice.changePin(oldPin, newPin, 1,new IBankDevice.DeviceEventListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onDeviceEvent(int eventType, int eventCode) {
				String msg  = String.format("eventType=%d,eventCode=%d", eventType, eventCode);
				System.out.println(msg);
			}
		});
		// When the change with type 1 fails, it is retried with type 2; only the second attempt's
		// code is recorded and returned.
		if(nRet != 0) {
			nRet = esDevice.changePin(oldPin, newPin, 2,new IBankDevice.DeviceEventListener() {
				
				@SuppressLint("DefaultLocale")
				@Override
				public void onDeviceEvent(int eventType, int eventCode) {
					String msg  = String.format("eventType=%d,eventCode=%d", eventType, eventCode);
					System.out.println(msg);
				}
			});
		}
		gLastErrorCode = nRet;
		return nRet;
	}
	
	/**
	 * Encrypts in software with the public key in cert, without the device or a PIN.
	 */
	private byte[] doSM2AsyEncrypt(byte[] cert, byte[] oridata) {
		byte[] bRet = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRet = EsUtils.asymEncrypt(cert, oridata, buffer);
		gLastErrorCode = nRet;
		if(nRet == 0) {
			byte[] tmp = buffer.toByteArray();
			// prepend the 0x04 marker byte to the raw cipher
			bRet = new byte[tmp.length+1];
			bRet[0] = 0x04;
			for(int i = 0; i < tmp.length; i++) {
				bRet[i+1] = tmp[i];
			}
			return bRet;
		}		
		return bRet;
	}
	
	private shcaP7structure generateKeyWithEPK_SM2(byte[] oridata,int symAlgId, String certB64) {
		shcaP7structure p7 = new shcaP7structure();
		// The 16 random bytes become the SM4 key for the data, and the same bytes are what gets
		// encrypted for the certificate holder.
		byte []bRan = random(16, "SHA1PRNG","SUN");
		p7.cert = Base64.decode(certB64);
		// The ids 1 and 11 are fixed values written into the structure.
		p7.aymAlgoID = 1;
		byte []tmp_symkeyCipher= doSM2AsyEncrypt(p7.cert, bRan);
		if(tmp_symkeyCipher == null) {
			return null;
		}
		// Wraps the marked cipher in ASN.1, which doDecSM2Enveloper undoes with
		// toAsn1DecodeWithSM2Cipher.
		p7.symkeyCipher = JSm2Utils.toAns1EncodeWithSM2Cipher(tmp_symkeyCipher);		
		p7.symAlgoID = 11;
		p7.cipherText = encrypt(oridata, bRan, "SM4","AlderelJCE");
		p7.retcode = 0;
		return p7;
	}
	
	public byte[] doEncSM2Enveloper(byte[] inputData, String certB64) {
		// A null from generateKeyWithEPK_SM2, returned when software encryption fails, is passed
		// to encodeEnveloper as is.
		shcaP7structure p7 = generateKeyWithEPK_SM2(inputData, 11,certB64);
		return encodeEnveloper(p7);
	}
	
	public byte[] doDecSM2Enveloper(String pin,byte[] p7data) {
		byte[] bRet = null;
		shcaP7structure p7 = decodeEnveloper(p7data);
		byte[] tmp_symkeyCipher= JSm2Utils.toAsn1DecodeWithSM2Cipher(p7.symkeyCipher);
		// drop the leading marker byte before handing the cipher to the device
		byte[] except_symkeyCipher = null;
		// Reverses the marker byte that doSM2AsyEncrypt prepends; a decoded cipher of 0 or 1 bytes
		// leaves except_symkeyCipher null, and null is what the device receives.
		if(tmp_symkeyCipher.length > 1) {
			except_symkeyCipher = new byte[(tmp_symkeyCipher.length-1)];
			for(int i = 1; i < tmp_symkeyCipher.length; i++)
			{
				except_symkeyCipher[i-1] = tmp_symkeyCipher[i];
			}
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Decrypts the symmetric key on the device under the pair 3, 4, where
		// importSM2EncryptPrikeyAndCert stores the encryption certificate; the key then decrypts
		// the content with SM4 in software.
		int nRet = esDevice.asymDecrypt(pin, 3, 4, except_symkeyCipher, buffer);	
		gLastErrorCode = nRet;
		if(nRet == 0) {
			byte[] bSymKey = buffer.toByteArray();
			bRet = decrypt(p7.cipherText, bSymKey, "SM4","AlderelJCE");
		}
		return bRet;
	}
	public byte[] doDecRSAEnveloper(String pin,byte[] p7data) {
		byte[] bRet = null;
		shcaP7structure p7 = decodeEnveloper(p7data);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int asymAlgType;
		// RSA ciphertext is as long as the modulus, so a 2048-bit key gives 256 bytes and type 2,
		// while a 1024-bit key gives 128 bytes and type 1, matching genRSAPKCS10's mapping.
		if(p7.symkeyCipher.length == 256) {
			asymAlgType = 2;
		}else {
			asymAlgType = 1;
		}
		int nRet = esDevice.asymDecrypt(pin, asymAlgType, 4, p7.symkeyCipher, buffer);
		gLastErrorCode = nRet;
		if(nRet == 0) {
			byte[] bSymKey = buffer.toByteArray();
			bRet = decrypt(p7.cipherText, bSymKey, "SM4","AlderelJCE");
		}
		return bRet;
	}
	
	public byte[] doDecRSAEnveloperEx(String pin,byte[] p7data) {
		byte[] bRet = null;
		shcaP7structure p7 = decodeEnveloper(p7data);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int asymAlgType;
		if(p7.symkeyCipher.length == 256) {
			asymAlgType = 2;
		}else {
			asymAlgType = 1;
		}
		// Same as doDecRSAEnveloper except that 1 is passed where that method passes 4.
		int nRet = esDevice.asymDecrypt(pin, asymAlgType, 1, p7.symkeyCipher, buffer);
		gLastErrorCode = nRet;
		if(nRet == 0) {
			byte[] bSymKey = buffer.toByteArray();
			bRet = decrypt(p7.cipherText, bSymKey, "SM4","AlderelJCE");
		}
		return bRet;
	}

	private int detroyKeyPairAndCert(int asymAlg, int usage) {
		int nRet = -1;
		// The fixed reason value 48 is passed on to removeKeypair on every removal.
		int reason = 48;
		nRet = esDevice.removeKeypair(asymAlg, usage, reason);
		gLastErrorCode = nRet;
		return nRet;
	}
	
	/**
	 * Removes the pair 3, 1, the same pair saveSM2SignatureCert writes to.
	 */
	public int detroySM2SignCert(String pin) {
		return detroyKeyPairAndCert(3, 1);
	}
	
	public int detroySM2EncryptCert(String pin) {
		return detroyKeyPairAndCert(3, 4);	
	}
	
	/**
	 * Maps moduleLen to the type the same way genRSAPKCS10 does, so 1024 gives 1 and anything else
	 * gives 2, and uses 3 as the second number.
	 */
	public int detroyRSASignCert(String pin, int moduleLen) {
		int inType;
		if(moduleLen == 1024) {
			inType = 1;
		}else {
			inType = 2;
		}
		return detroyKeyPairAndCert(inType, 3);
	}
	
	/**
	 * Returns the code of the most recent call from any method, so read it right after the call it
	 * should describe.
	 */
	public int getLastErrorCode(){
		return gLastErrorCode;
	}
}
