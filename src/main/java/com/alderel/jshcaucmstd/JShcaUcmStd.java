/*
 * Client side of a two-party SM2 key scheme in which the device and a remote service each hold
 * part of the signing key. doInitService must run first: it stores the service URL that every
 * later request is built on and seeds the provider. Key generation combines a device-side share
 * with the server's reply. It then stores the device part in a JSON array file in the app's files
 * directory, encrypted with an SM4 key derived from the device ID and PIN. Each stored record
 * carries a PIN hash and a retry counter, and verifyUserPinWithCID checks them before signing, CSR
 * building, deletion or PIN change. Results are numeric codes rather than exceptions, and all
 * state except the two flags is static and shared by the single instance.
 */
package com.alderel.jshcaucmstd;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.alderel.javasafeengine;
import com.alderel.shcagmseckit.shcaGmSecKit;
import com.alderel.sm2utils.JPkcs10CertReq;
import com.alderel.sm2utils.JSm2Utils;
import com.alderel.sm2utils.SM3Digest;
import com.alderel.sm2utils.shcaP7structure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.asn1.pkcs.CertificationRequestInfo;
import org.spongycastle.util.encoders.Base64;

@SuppressLint("NewApi")
public class JShcaUcmStd extends javasafeengine {
	
	private static final String K_CKC_FILE_NAME = "shca_ckc.dat";
	/**
	 * Container IDs are the current local time down to the second, 14 digits. Two keys created in
	 * the same second therefore get equal IDs, and lookups return the first matching record.
	 */
	private static final String K_CID_OF_DATE_FORMAT_STR = "yyyyMMddHHmmss";
	private static final String K_UCM_KEYNAME_D1 = "d1";
	private static final String K_UCM_KEYNAME_D1_INV = "d1_inv";
	private static final String K_UCM_KEYNAME_PINCHK = "pinChk";
	private static final String K_UCM_KEYNAME_PINRTY = "pinRty";
	
	/**
	 * When true, every POST body is replaced by an SM2 envelope built by genSM2Envelope4UCMServer.
	 * It is false here, so bodies go out as plain form fields.
	 */
	private boolean IsSecurityAudit = false;
	/**
	 * When true, as here, key generation and signing first fetch 32 random bytes from
	 * /UCMGenRandom and hand them to the provider.
	 */
	private boolean genFromGMJ = true;
	/**
	 * Base64 certificate whose SM2 public key encrypts the session key of each envelope sent to
	 * the service.
	 */
	public static final String K_UCM_COM_CERT_B64 = "MIID1DCCA3igAwIBAgIQZ9VFsSvx3IXyBcdtEBalaDAMBggqgRzPVQGDdQUAMDkxCzAJBgNVBAYTAkNOMREwDwYDVQQKDAhVbmlUcnVzdDEXMBUGA1UEAwwOU0hFQ0EgU00yIFRlc3QwHhcNMTgxMjI3MDIyMjMyWhcNMjMxMjI3MDIyMjMyWjBYMQ0wCwYDVQQGHgQAQwBOMQ8wDQYDVQQIHgZOCm13XgIxEzARBgNVBAoeCgBTAEgARQBDAEExITAfBgNVBAMeGABVAE0AUwBQAF8AUwBNADIAXwBLADEANjBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABEKGpPCdLQOyQUL3dsePnfGE+88I6bFffhWEZS7RunwuhObpocC9MCIhde1ZS91YmkR+Uu9qdHKtgIv/OlKCbZKjggI/MIICOzAfBgNVHSMEGDAWgBSe6gRS4VG4rk23hZNmFSklOmWe0jAdBgNVHQ4EFgQUm/HWOiVz1IvRBS0nv8YR05zrrr4wCwYDVR0PBAQDAgQwMBMGA1UdJQQMMAoGCCsGAQUFBwMCMEEGA1UdIAQ6MDgwNgYJKoEcAYbvOoEVMCkwJwYIKwYBBQUHAgEWG2h0dHA6Ly93d3cuc2hlY2EuY29tL3BvbGljeTAJBgNVHRMEAjAAMH4GCCsGAQUFBwEBBHIwcDAxBggrBgEFBQcwAYYlaHR0cDovLzE5Mi4xNjguMi4xNDEvU2hlY2Evc2hlY2Eub2NzcDA7BggrBgEFBQcwAoYvaHR0cDovL2xkYXAyLnNoZWNhLmNvbS9yb290L3NoZWNhc20ydGVzdHN1Yi5kZXIwgdgGA1UdHwSB0DCBzTCBlaCBkqCBj4aBjGxkYXA6Ly8xOTIuMTY4LjIuMTMyOjM4OS9jbj1DUkwyLmNybCxvdT1SQTIwMTgwOTA3LG91PUNBMTEsb3U9Y3JsLG89dW5pdHJ1c3Q/Y2VydGlmaWNhdGVSZXZvY2F0aW9uTGlzdD9iYXNlP29iamVjdENsYXNzPWNSTERpc3RyaWJ1dGlvblBvaW50MDOgMaAvhi1odHRwOi8vMTkyLjE2OC4yLjE0MS9DQTExL1JBMjAxODA5MDcvQ1JMMi5jcmwwLgYGKoEcAcU4BCQwIjAgBggqgRwBxTiBFAQUWFlDUk4zMTAxMzAzNjM5MzE1MDMwDAYIKoEcz1UBg3UFAANIADBFAiBYmo3bJnEQMbROvznTtqcRvZkjFq0rWdyZ5xN8d6dPJwIhAMx42++0K7Rity0IAlBoIhcjYBeHbTcgLEjE8FXk9/uK";//UCM common certificate
	
	private static JShcaUcmStd mySdk = null;
	private static shcaGmSecKit myProvider = null;
	private static int gLastErrCode = 0;
	private static Application myApp = null;
	private static String gUCM_Service_url = "";	
	/**
	 * Optional caller-supplied seed used in place of local random bytes in doInitService. shca_XOR
	 * there requires at least 256 bytes, so a shorter seed ends initialization with 6031.
	 */
	private static byte[] gRandomSeed = null;
	/**
	 * Base64 of 256 random bytes generated at each doInitService and posted to the service as
	 * SM4Key.
	 */
	private static String mySM4Symkey = "";
	
	/**
	 * paramContext is not kept. The Application is what later supplies the files directory and the
	 * telephony service.
	 */
	private JShcaUcmStd(Application app, Context paramContext)
	{
        myProvider = shcaGmSecKit.getIntence();
		myApp = app;
	}
	
    /**
     * Lazily creates the single instance. Once it exists, the arguments of later calls have no
     * effect.
     */
    public static JShcaUcmStd getIntence(Application app, Context paramContext) {
        if (mySdk == null) {
        	mySdk = new JShcaUcmStd(app, paramContext);
        }
        return mySdk;
    }
    
    private String getUCM_CKC_filePath() {
    	String sCKC_path = String.format("%s/%s", myApp.getFilesDir().getAbsolutePath(), K_CKC_FILE_NAME);
    	return sCKC_path;
    }
    
	/**
	 * Returns the telephony device ID. If that is null or empty, it falls back to the slot 0 ID on
	 * API 23 and later. It returns "" on an exception or an older API. The result feeds the SM4
	 * key, so if the ID changes, stored shares no longer decrypt with the same PIN.
	 */
	@SuppressLint("MissingPermission")
	private String getDeviceid() 
	{
	    String deviceId="";
		try {
	    	TelephonyManager tm = (TelephonyManager) myApp.getSystemService("phone");
	    	if ((tm.getDeviceId()==null)||tm.getDeviceId().equals(""))
        	{
           	  if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    			deviceId =  tm.getDeviceId(0);
	    		}
        	}
        	else{
        		deviceId =  tm.getDeviceId();
        	}		    	
		} catch (Exception e) {
	        e.printStackTrace();
		}

	    return deviceId;
	}
    
    /**
     * Derives the 16-byte SM4 key from SM3 over the UTF-8 bytes of device ID followed by the PIN.
     * The digest's two halves are XORed byte by byte: md[0]=0x12 and md[16]=0x34 give key byte
     * 0x26. It returns null if encoding throws.
     */
    private byte[] genSM4KeyWithPinAndUUID(String pin) {
    	byte[] o = null;
    	try {
	    	byte[] bPin = (getDeviceid()+pin).getBytes("UTF-8");
	    	byte[] md = new byte[32];
	    	SM3Digest sm3 = new SM3Digest();
	        sm3.update(bPin, 0, bPin.length);
	        sm3.doFinal(md, 0);
	        
	        // fold the 32-byte SM3 digest into a 16-byte SM4 key
	        byte[] bSymKey = new byte[16];
	        int i=0;
	        for(i=0; i<16; i++) {
		        bSymKey[i] = (byte)(md[i] ^ md[i+16]);
	        }
	    	o = bSymKey;
    	}catch (Exception e) {
            e.printStackTrace();
    	}
    	return o;
    }
    
    /**
     * XORs two arrays over the shorter length, but only if both have at least chkSize bytes. With
     * chkSize 256, arrays of 256 and 300 bytes give 256 bytes; a 200-byte array gives null.
     */
    private byte[] shca_XOR(byte[] a, byte[] b, int chkSize) {
    	byte[] o = null;
    	if((a.length>=chkSize) && (b.length>=chkSize)) {
	    	int len = (a.length<b.length) ?  a.length : b.length;
	    	o = new byte[len];
	    	for(int i=0; i<len; i++) {
	    		o[i] = (byte)(a[i] ^ b[i]);
	    	}
    	}
    	return o;
    }
    
    /**
     * Encrypts the string's bytes in the platform default charset with the PIN-bound SM4 key. It
     * returns Base64 text, or null when no key or ciphertext is produced.
     */
    private String encryptDataWithUserPin(String raw_b64, String pin) {
    	String sEnc = null;
    	byte[] bSymkey = genSM4KeyWithPinAndUUID(pin);
    	if(bSymkey!=null) {
        	byte[] bEnc = encrypt(raw_b64.getBytes(), bSymkey, "SM4", "AlderelJCE");
        	if(bEnc!=null) {
        		sEnc = new String(Base64.encode(bEnc));
        	}
    	}
    	return sEnc;
    }
    
    /**
     * Reverses encryptDataWithUserPin. A wrong PIN or device ID yields a different key, and any
     * null step leads to a null result.
     */
    private String decryptDataWithUserPin(String enc_b64, String pin) {
    	String o = null;
    	byte[] bSymkey = genSM4KeyWithPinAndUUID(pin);
    	if(bSymkey!=null) {
    		byte[] bEnc = Base64.decode(enc_b64.getBytes());
    		if(bEnc!=null) {
	        	byte[] bDec = decrypt(bEnc, bSymkey, "SM4", "AlderelJCE");
	        	if(bDec!=null) {
	        		o = new String(bDec);
	        	}
    		}
    	}
    	return o;
    }
    
    /**
     * Plain SM3 of the PIN, not bound to the device. Its Base64 form is the pinChk value that
     * verifyUserPinWithCID compares against.
     */
    private byte[] getCheckKeyWithPin(String pin) {
    	byte[] o = null;
    	try {
    		byte[] bPin = pin.getBytes("UTF-8");
	    	byte[] md = new byte[32];
	    	SM3Digest sm3 = new SM3Digest();
	        sm3.update(bPin, 0, bPin.length);
	        sm3.doFinal(md, 0);
	        o = md;
    	}catch (Exception e) {
            e.printStackTrace();
    	}
    	return o;
    }
    
    private String getB64CheckKeyWithPin(String pin) {
    	String o = null;
    	byte[] bKey = getCheckKeyWithPin(pin);
    	if(bKey!=null) {
    		o = new String(Base64.encode(bKey));
    	}
    	return o;
    }
    
    /**
     * Takes effect only for doInitService calls made after it.
     */
    public void setRandomSeed(byte[] bRS) {
    	gRandomSeed = bRS;
    }
    
    @SuppressLint("SimpleDateFormat")
	private String genUCM_Containerid() {
    	SimpleDateFormat sd=new SimpleDateFormat(K_CID_OF_DATE_FORMAT_STR);
    	return sd.format(new Date());
    }
    
    /**
     * Overwrites the whole file. Failures are rethrown unchecked, so a caller's catch block skips
     * its success code.
     */
    private void UCM_writeFile(String fileName, String content) {
    	try (FileWriter w = new FileWriter(fileName, false)) {
    		w.write(content);
    	} catch (Exception e) {
    		e.printStackTrace();
    		throw new RuntimeException(e);
    	}
    }
    
    private boolean isHasFile(String fileName) {
    	File f = new File(fileName);
		return f.exists();
    }
    
    private void deleteFile(String fileName) {
    	  File f = new File(fileName);
    	  if (f.exists()) {
    	   f.delete();
    	  }
    }
    
    /**
     * Concatenates lines without separators, which suits the single-line JSON written by
     * UCM_writeFile. A missing or unreadable file yields "" or partial text, and parsing that as a
     * JSONArray then throws in the caller.
     */
    private String UCM_readFile(String fileName) {    	
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String o = "";
		try {
			fis = new FileInputStream(fileName);
			isr = new InputStreamReader(fis, "UTF-8");
			br = new BufferedReader(isr);
			String line = "";
			while ((line = br.readLine()) != null) {
				o += line;
			}	                     
		} catch (Exception e) {
	        e.printStackTrace();

		} finally  {
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return o;
    }
    
    /**
     * Returns the first record whose cid matches ignoring case. It returns null when the file is
     * absent, unparsable or has no match.
     */
    private JSONObject getJsonClient(String cid) {
    	JSONObject oJson = null;
    	try {
	    	String sCKC_path = getUCM_CKC_filePath();
	    	if(isHasFile(sCKC_path)) {
		    	JSONArray myArr = new JSONArray(UCM_readFile(sCKC_path));
		    	int i = 0;
		    	for(i=0; i<myArr.length(); i++) {
			    	JSONObject aJson = myArr.getJSONObject(i);
			    	if (aJson.getString("cid").equalsIgnoreCase(cid)) {
			    		oJson = aJson;
			    		break;
			    	}
		    	}
	    	}
    	} catch (Exception e) {
	        e.printStackTrace();
    	}
    	return oJson;
    }
    
    /**
     * Sets pinRty on the matching record and rewrites the file. It returns 0, or -1 when no record
     * matches or an error occurs.
     */
    private int resetPinRetryWithCID(String cid, int pinRty) {
    	int retCode = -1;
    	try {
	    	String sCKC_path = getUCM_CKC_filePath();
	    	JSONArray myArr = new JSONArray(UCM_readFile(sCKC_path));
	    	JSONObject aJson = null;
	    	JSONObject tmpObj = null;
	    	int i = 0;
	    	for(i=0; i<myArr.length(); i++) {
		    	aJson = myArr.getJSONObject(i);
		    	if (aJson.getString("cid").equalsIgnoreCase(cid)) {
			    	tmpObj = myArr.getJSONObject(i);
			    	break;
		    	}
	    	}
	    	if(tmpObj!=null) {
		    	// Removing and re-appending moves the updated record to the end of the array.
		    	myArr.remove(i);
		    	tmpObj.put(K_UCM_KEYNAME_PINRTY, pinRty);
		    	myArr.put(tmpObj);
		    	UCM_writeFile(sCKC_path, myArr.toString());
		    	retCode = 0;
	    	}
	    	else{
	    		retCode = -1;
	    	}
    	} catch (Exception e) {
	        e.printStackTrace();
    	}
    	return retCode;
    }
    
    /**
     * Builds a new record from the share JSON, encrypting d1 and d1_inv with the PIN-bound key and
     * starting the retry counter at 15. The record is appended to any existing array without
     * checking for an equal cid.
     */
    private int saveClientKeyComponent(JSONObject aJsonClient, String pin) {
    	/*
    	 * aJsonClient:
    	 {
	    	"cid":"",
	    	"pubkey":"",
	    	"d1":"",
	        "d1_inv":""
    	 }
    	 stored format:
    	 {
	    	"cid":"",
	    	"pubkey":"",
	    	"d1":"",
	        "d1_inv":"",
	        "pinChk":"",
	        "pinRty":15
    	 }
    	*/
    	int retCode = -1;
    	try {
	    	String sCKC_path = getUCM_CKC_filePath();
	    	
	    	JSONObject oneObj = new JSONObject();
			// Only the listed fields are copied, so extra keys on aJsonClient, such as p1, cl or a
			// plain pinChk, are not written to the file.
			oneObj.put("cid", aJsonClient.getString("cid"));
			
			String enc_d1 = encryptDataWithUserPin(aJsonClient.getString("d1"), pin);
			oneObj.put(K_UCM_KEYNAME_D1, enc_d1); 
			
			String enc_d1_inv = encryptDataWithUserPin(aJsonClient.getString("d1_inv"), pin);
			oneObj.put(K_UCM_KEYNAME_D1_INV, enc_d1_inv);
			
	    	oneObj.put("pubkey", aJsonClient.getString("pubkey"));
	    	oneObj.put(K_UCM_KEYNAME_PINCHK, getB64CheckKeyWithPin(pin));
	    	oneObj.put(K_UCM_KEYNAME_PINRTY, 15);
	    	JSONArray myArr = null;
	    	if(isHasFile(sCKC_path)) {
	    		myArr = new JSONArray(UCM_readFile(sCKC_path));
	    	}
	    	else{
	    		myArr = new JSONArray();
	    	}
	    	myArr.put(oneObj);
	    	UCM_writeFile(sCKC_path, myArr.toString());
	    	retCode = 0;
    	} catch (Exception e) {
	        e.printStackTrace();
    	}
    	return retCode;
    }    
    
    private byte[] doSM2AsyEncryptWithCert(String certB64, byte[] rand) {
        return myProvider.UCM_Sm2EncryptWithCert(Base64.decode(certB64),rand);
    }
    
    /**
     * Builds an envelope around a fresh 16-byte SM4 key. The key is SM2-encrypted to the
     * certificate and the data is SM4-encrypted under it, with algorithm IDs fixed at 1 and 11.
     */
    private shcaP7structure generateKeyWithEPK_SM2(byte[] oridata, int symAlgId, String certB64) {
		shcaP7structure p7 = new shcaP7structure();
		byte[] bRan = random(16, "SHA1PRNG", "SUN");
		
		p7.cert = Base64.decode(certB64);
		p7.aymAlgoID = 1;
		p7.symkeyCipher = doSM2AsyEncryptWithCert(certB64, bRan);
		p7.symAlgoID = 11;
		p7.cipherText = encrypt(oridata, bRan, "SM4", "AlderelJCE");
        p7.retcode = 0;
		return p7;
    }

	public byte[] encodeEnveloperWithSM2Cert(byte[] raw, String certB64) {
		shcaP7structure p7 = generateKeyWithEPK_SM2(raw,11,certB64);
		byte[] o = encodeEnveloper(p7);
		return o;
	}
	
    /**
     * The envelope is Base64-encoded and then URL-encoded, and the result becomes the entire POST
     * body. It returns null if encoding fails.
     */
    private String genSM2Envelope4UCMServer(String params) {
    	String o = null;
		try {
	        byte[] bEnc = encodeEnveloperWithSM2Cert(params.getBytes(),K_UCM_COM_CERT_B64);
			if(bEnc!=null) {
		        o = URLEncoder.encode(new String(Base64.encode(bEnc)),"UTF-8");
			}
		}
		catch (Exception e) {
            e.printStackTrace();
		}
		return o;
    }
    
    /**
     * Codes returned: 599 means no local random bytes, 601 no HTTP response, 602 a nonzero server
     * code, 603 no second random block, and 6031 a failed XOR (a seed under 256 bytes). 604 means
     * the quick test failed; otherwise the provider's init result is returned. 600 remains only if
     * an exception occurs before a code is set.
     */
    public int doInitService(String url, String appid) {
    	int retCode = 600;
    	try {
    		// The URL is stored before the request, so it is replaced even when initialization
    		// fails.
    		gUCM_Service_url = url;
    		byte[] bRan;
    		if(gRandomSeed==null) {
        		bRan = random(256, "SHA1PRNG", "SUN");
    		}else {
    			bRan = gRandomSeed;
    		}
    		if(bRan!=null) {
	    		byte[] bMySM4Symkey = random(256, "SHA1PRNG", "SUN");
		    	mySM4Symkey = new String(Base64.encode(bMySM4Symkey));

	            String myHttpUrl = gUCM_Service_url+"/UCMInit";
				// The Base64 key is URL-encoded because '+', '/' and '=' would otherwise be
				// misread in the form body.
				String myPostParam= String.format("appID=%s&SM4Key=%s",appid,URLEncoder.encode(mySM4Symkey,"UTF-8"));
				if(IsSecurityAudit) {
					myPostParam = genSM2Envelope4UCMServer(myPostParam);
				}
	            String myHttpRes = myWebClientUtil.getHttpClientPost(myHttpUrl, myPostParam, 60*1000);
	            if(myHttpRes!=null) {
	            	JSONObject jsonHttpRes = new JSONObject(myHttpRes);
	            	
					// A nonzero server code is overwritten with 602 below, so the caller never
					// sees the server's own value.
					retCode = jsonHttpRes.getInt("returnCode");
					if(retCode == 0 ) {
			    		byte[] bSrvRnd;
						if(IsSecurityAudit|genFromGMJ) {
				        	bSrvRnd = random(256, "SHA1PRNG", "SUN");
						}else {
							bSrvRnd = random(256, "SHA1PRNG", "SUN");
						}
						if(bSrvRnd!=null) {
							// The seed handed to the provider is the XOR of the local or caller
							// seed with 256 further random bytes.
							byte[] rnd_final = shca_XOR(bRan,bSrvRnd,256);
							if(rnd_final!=null) {
					    		JSONObject jsonTmp = new JSONObject();
					    		jsonTmp.put("seed", new String(Base64.encode(rnd_final)));
								// The provider must accept the seed JSON in UCM_Quick_Test before
								// the handle is initialized with it.
								retCode = myProvider.UCM_Quick_Test(jsonTmp.toString());
								if(retCode==0) {
									retCode = myProvider.UCM_InitializeHandleWithSeed(rnd_final);
								}else {
									retCode = 604;
								}
							}else {
								retCode = 6031;
							}
						}else {
							retCode = 603;
						}
					}
					else {
						retCode = 602;
					}
				}
	            else {
	            	retCode = 601;
	            }
    		}
    		else {
    			retCode = 599;
    		}
		} catch (Exception e) {
	        e.printStackTrace();
		}
    	return retCode;
    }
    
    public int doCloseService() {
    	return myProvider.UCM_UninitializeHandle();
    }
    
    /**
     * Expects a reply like {"returnCode":0,"result":"..."} in which result is itself a JSON string
     * holding Base64 randomBytes. It returns the decoded bytes, or null on any failure.
     */
    private byte[] getRandBytesFromServer(String randBytesLen) {
    	byte[] bSM4keyEnc = null;
    	try {
            String myHttpUrl = gUCM_Service_url+"/UCMGenRandom";
			String myPostParam= "randomBytesLen="+randBytesLen;
			if(IsSecurityAudit) {
				myPostParam = genSM2Envelope4UCMServer(myPostParam);
			}
            String myHttpRes = myWebClientUtil.getHttpClientPost(myHttpUrl, myPostParam, 60*1000);
            if(myHttpRes!=null) {
            	JSONObject jsonHttpRes = new JSONObject(myHttpRes);
				int httpRetCode = jsonHttpRes.getInt("returnCode");
				if(httpRetCode==0) {
					String o_res = jsonHttpRes.getString("result");
	            	JSONObject jsonTmp = new JSONObject(o_res);
	            	
	            	String sSM4keyEnc = jsonTmp.getString("randomBytes");
	            	bSM4keyEnc = Base64.decode(sSM4keyEnc.getBytes());
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    	return bSM4keyEnc;
    }

	public JShcaUcmStdRes genSM2KeyPairWithPin(String pin) {
		// client creates its key share, server returns the public key; the client part is stored encrypted with the PIN
		JShcaUcmStdRes res = new JShcaUcmStdRes();
		res.retCode = -1;
		// The ID is fixed before any request, and the record is only written after the server's
		// key share verifies.
		String sContainerid = genUCM_Containerid();
		try {
            String myHttpUrl = gUCM_Service_url+"/UCMGenKeyPair";
			// Codes: 606 means the provider gave no share, 607 no HTTP response, 608 a server
			// error, 609 failed share verification, and 605 an exception. Otherwise the save
			// result is returned.
			if(IsSecurityAudit|genFromGMJ) {
        		byte[] bServerRand = getRandBytesFromServer("32");
        		myProvider.setRandBytesFromServer(bServerRand);
    		}else {
        		random(256, "SHA1PRNG", "SUN");
    		}
    		// The provider's JSON holds p1, which is sent to the server, plus the d1 and d1_inv
    		// that saveClientKeyComponent stores.
    		String o_res = myProvider.UCM_Client_CreateSM2SignKey4Share();
    		if(o_res!=null) {
    			JSONObject jsonClient = new JSONObject(o_res);
        		JSONObject jsonTmp = new JSONObject();
        		jsonTmp.put("p1", jsonClient.getString("p1"));
				String myPostParam= String.format("containerID=%s&p1=%s&deviceNumber=%s",
						sContainerid,URLEncoder.encode(jsonClient.getString("p1"),"UTF-8"),getDeviceid());
				if(IsSecurityAudit) {
					myPostParam = genSM2Envelope4UCMServer(myPostParam);
				}
	            String myHttpRes = myWebClientUtil.getHttpClientPost(myHttpUrl, myPostParam, 60*1000);
	            if(myHttpRes!=null) {
	            	JSONObject jsonHttpRes = new JSONObject(myHttpRes);
            	
        			int httpRetCode = jsonHttpRes.getInt("returnCode");
        			if(httpRetCode==0) {

            			o_res = jsonHttpRes.getString("result");
            			JSONObject jsonTmp2 = new JSONObject(o_res);
            			// The server's pubKey and credential are added as pubkey and cl so the
            			// provider can verify both shares together.
            			jsonClient.put("pubkey", jsonTmp2.getString("pubKey"));
            			jsonClient.put("cl", jsonTmp2.getString("credential"));

	        			res.retCode = myProvider.UCM_ClientVerifySM2KeyShares(jsonClient.toString());
	        			if(res.retCode==0) {
	        				res.containerid = sContainerid;
	        				jsonClient.put("cid", res.containerid);
		        			// saveClientKeyComponent builds a fresh record with the hashed PIN, so
		        			// this plain value is not the one persisted.
		        			jsonClient.put("pinChk", pin);
	        				res.retCode = saveClientKeyComponent(jsonClient, pin);
	        				if(res.retCode==0) {
	        					res.response = jsonClient.getString("pubkey");
	        				}
	        			}else {
	        				res.retCode = 609;
	        			}
        			}else {
        				res.retCode = 608;
        			}
	            }
	            else {
	            	res.retCode = 607;
	            }
    		}
    		else{
    			res.retCode = 606;
    		}
		} catch (Exception e) {
			res.retCode = 605;
		}
		return res;
	}

	/**
	 * Builds a PKCS#10 request for DN over the stored public key, signed through the split key
	 * with signType 1. A failed PIN check here leaves 610 rather than the PIN code. The signature
	 * call checks the PIN again, and a success there restores the counter.
	 */
	public JShcaUcmStdRes genSM2PKCS10WithCID(String cid, String pin, String DN) {
		JShcaUcmStdRes res = new JShcaUcmStdRes();
		res.retCode = 610;
		try {
			int retCode = verifyUserPinWithCID(cid, pin);
			if(retCode==0) {
				JSONObject l_jsonClient = getJsonClient(cid);
				if(l_jsonClient!=null) {
					JPkcs10CertReq p10req = new JPkcs10CertReq();
					
					byte[] bPubkey = Base64.decode(l_jsonClient.getString("pubkey").getBytes());
					byte[] asn1Pubkey = JSm2Utils.toAsn1EncodeWithSM2Pubkey(bPubkey);
					CertificationRequestInfo reqInfo = p10req.makeSM2CertReqInfo(DN, asn1Pubkey);
					JShcaUcmStdRes resSig = doSM2SignatureWithCID(cid,pin,reqInfo.getEncoded(),1);
					if(resSig.retCode==0) {
						// The signature comes back as Base64 and is decoded before it is placed
						// into the request.
						String sCSR  = p10req.makeSM2Pkcs10String(reqInfo, Base64.decode(resSig.response));
						if(sCSR!=null) {
							res.response = sCSR;
							res.containerid = cid;
							res.retCode = 0;
						}	
					}
					else {
						res.retCode = resSig.retCode;
					}
				}
				else {
					res.retCode = 611;
				}
			}
		}catch (Exception e) {
            e.printStackTrace();
			res.retCode = 610;
		}
		return res;
	}

    /**
     * Codes: 613 means no record, a PIN check result on failure, 614 no provider share, 615 no
     * HTTP response, 616 a server error, 617 failed assembly, 618 no signature, and 612 an
     * exception. On success the Base64 signature is placed in response.
     */
    public JShcaUcmStdRes doSM2SignatureWithCID(String cid, String pin, byte[] msg, int signType) {
    	JShcaUcmStdRes res = new JShcaUcmStdRes();
    	res.retCode = 612;
    	byte[] bServerRand;

    	try {
	    	JSONObject l_jsonClient = getJsonClient(cid);
	    	if(l_jsonClient!=null) {
	    		int pinRetCode = verifyUserPinWithCID(cid, pin);
	    		if(pinRetCode!=0) {
	    			res.retCode = pinRetCode;
	    			return res;
	    		}
	    		JSONObject jsonTmp = new JSONObject();
	    		jsonTmp.put("pubkey", l_jsonClient.getString("pubkey"));
	    		jsonTmp.put("message", new String(Base64.encode(msg)));
	    		if(IsSecurityAudit|genFromGMJ) {
	    			bServerRand = getRandBytesFromServer("32");
	    		}else {
		        	bServerRand = random(256, "SHA1PRNG", "SUN");
	    		}
	    		myProvider.setRandBytesFromServer(bServerRand);
	    		
	    		String o_res = myProvider.UCM_Client_CreateSM2SigShareWithPubKey(jsonTmp.toString());
	    		if(o_res!=null) {
	    			jsonTmp = new JSONObject(o_res);
					// k1 stays on the device and is not posted. It is rejoined below with the
					// server result and the decrypted d1 to assemble the final signature.
					String s_k1 = jsonTmp.getString("k1");

			        String myHttpUrl = gUCM_Service_url+"/UCMSignature";
					String myPostParam= "containerID="+cid
										+"&digest="+URLEncoder.encode(jsonTmp.getString("digest"),"UTF-8")
										+"&q1="+URLEncoder.encode(jsonTmp.getString("q1"),"UTF-8")
										+"&signType="+signType;
					if(IsSecurityAudit) {
						myPostParam = genSM2Envelope4UCMServer(myPostParam);
					}
			        String myHttpRes = myWebClientUtil.getHttpClientPost(myHttpUrl, myPostParam, 60*1000);
			        if(myHttpRes!=null) {
			        	JSONObject jsonHttpRes = new JSONObject(myHttpRes);
						int httpRetCode = jsonHttpRes.getInt("returnCode");
						if(httpRetCode==0) {
							o_res = jsonHttpRes.getString("result");
							JSONObject jsonTmp2 = new JSONObject(o_res);
							jsonTmp2.put("k1", s_k1);
							
							// The stored d1 is decrypted here with the same PIN, so the device ID
							// must still match the one used at key creation.
							String sDec_d1 = decryptDataWithUserPin(l_jsonClient.getString(K_UCM_KEYNAME_D1), pin);
							jsonTmp2.put("d1", sDec_d1);
							
							o_res = myProvider.UCM_Client_AssemblySM2SigEncode(jsonTmp2.toString());
							if (o_res!=null) {
								JSONObject jsonTmp1 = new JSONObject(o_res);
								String sSig = jsonTmp1.getString("sig");
								if(sSig!=null) {
									res.response = sSig;
									res.containerid = cid;
									res.retCode = 0;
								}
								else{
									res.retCode = 618;
								}
							}
							else{
								res.retCode = 617;
							}
						}
						else{
							res.retCode = 616;
						}
			        }
			        else{
			        	res.retCode = 615;
			        }
        		}
	    		else{
	    			res.retCode = 614;
	    		}
        		
	    	}else{
	    		res.retCode = 613;
	    	}
    	}catch (Exception e) {
			res.retCode = 612;
    	}
    	return res;
    }
    
    /**
     * Deletes a container after a PIN check, returning 620 on a wrong PIN and 619 on an error. A
     * passing check means the record exists, so a one-element array is this record and the whole
     * file is removed.
     */
    public int delSM2ContainerWithCID(String cid, String pin) {
    	int retCode = 619;
    	try {
    		if(verifyUserPinWithCID(cid, pin)==0) {
		    	String sCKC_path = getUCM_CKC_filePath();
		    	JSONArray myArr = new JSONArray(UCM_readFile(sCKC_path));
		    	int i = 0;
		    	if(myArr.length()!=1) {
			    	for(i=0; i<myArr.length(); i++) {
				    	JSONObject aJson = myArr.getJSONObject(i);
				    	if (aJson.getString("cid").equalsIgnoreCase(cid)) {
				    		retCode = 0;
				    		break;
				    	}
			    	}
			    	
			    	if(retCode==0) {
				    	myArr.remove(i);
				    	UCM_writeFile(sCKC_path, myArr.toString());
			    	}
		    	}
		    	else{
		    		deleteFile(sCKC_path);
		    		retCode = 0;
		    	}
    		}
    		else {
    			retCode = 620;
    		}
    	} catch (Exception e) {
	        e.printStackTrace();
    	}
    	return retCode;
    }
    
    /**
     * Returns -1 when no record exists and 622 when the counter is 0. A wrong PIN returns 621 and
     * lowers the counter. A correct PIN restores it to 15, so 3 misses then a hit go 15, 14, 13,
     * 12, back to 15. After 15 straight misses every call returns 622, even with the right PIN.
     */
    public int verifyUserPinWithCID(String cid, String pin) {
    	int retCode = -1;
    	try {
			JSONObject aJsonClient = getJsonClient(cid);
			if(aJsonClient!=null) {
				int myPinRty = aJsonClient.getInt(K_UCM_KEYNAME_PINRTY);
				if(myPinRty>0) {
			    	String chkPin = getB64CheckKeyWithPin(pin);
			    	if(aJsonClient.getString(K_UCM_KEYNAME_PINCHK).equals(chkPin)) {
			    		retCode = 0;
			    		if(myPinRty<15) {
			    			resetPinRetryWithCID(cid,15);
			    		}
			    	}else {
			    		retCode = 621;
			    		myPinRty--;
			    		resetPinRetryWithCID(cid,myPinRty);
			    	}
				}else {
					retCode = 622;
				}
			}
		} catch (Exception e) {
	        e.printStackTrace();
		}
    	return retCode;
    }
    
    /**
     * Re-encrypts both stored shares and the PIN hash under the new PIN after verifying the old
     * one. The earlier successful verification has already reset the counter to 15, and the record
     * moves to the end of the array.
     */
    public int changeUserPinWithCID(String cid, String oldPin, String newPin) {
    	int retCode = -1;
    	try {
    		retCode = verifyUserPinWithCID(cid, oldPin);
    		if(retCode==0) {
		    	String sCKC_path = getUCM_CKC_filePath();
		    	JSONArray myArr = new JSONArray(UCM_readFile(sCKC_path));
		    	JSONObject aJson = null;
		    	JSONObject tmpObj = null;
		    	int i = 0;
		    	for(i=0; i<myArr.length(); i++) {
			    	aJson = myArr.getJSONObject(i);
			    	if (aJson.getString("cid").equalsIgnoreCase(cid)) {
				    	tmpObj = myArr.getJSONObject(i);
				    	break;
			    	}
		    	}
		    	if(tmpObj!=null) {
		    		// Both shares are decrypted with the old PIN before any field changes, so the
		    		// file is rewritten only once every new value exists.
		    		String ori_d1 = decryptDataWithUserPin(tmpObj.getString(K_UCM_KEYNAME_D1), oldPin);
		    		String new_enc_d1 = encryptDataWithUserPin(ori_d1, newPin);
		    		
		    		String ori_d1_inv = decryptDataWithUserPin(tmpObj.getString(K_UCM_KEYNAME_D1_INV), oldPin);
		    		String new_enc_d1_inv = encryptDataWithUserPin(ori_d1_inv, newPin);
		    		
		    		String  new_pinChk = getB64CheckKeyWithPin(newPin);
		    		myArr.remove(i);
		    		tmpObj.put(K_UCM_KEYNAME_D1, new_enc_d1);
		    		tmpObj.put(K_UCM_KEYNAME_D1_INV, new_enc_d1_inv);
		    		tmpObj.put(K_UCM_KEYNAME_PINCHK, new_pinChk);
			    	myArr.put(tmpObj);
			    	UCM_writeFile(sCKC_path, myArr.toString());
		    	}
    		}
    	} catch (Exception e) {
	        e.printStackTrace();
    	}
    	return retCode;
    }

    public void debugTest() {
    	myProvider.debug4Test();
    }

}
