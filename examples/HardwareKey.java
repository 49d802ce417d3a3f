package examples;

import android.app.Activity;

import com.alderel.sm2utils.JSm2Utils;
import com.mividex.ibankdevice.IBankDevice;
import com.mividex.ibankdevice.IBankDeviceCommon;
import com.mividex.security.EsUtils;
import com.mividex.slotapi.EsIBankDevice;
import com.mividex.slotapi.EsTypeDef;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;

import standin.HardwareKeys;

/**
 * The hardware key SDK (EsIBankDevice) as a host app uses it with a Bluetooth key: connect by
 * serial number, verify the PIN, make an SM2 key pair on the key with a complete PKCS#10, have a
 * certificate issued for it (the slot library's test CA), write it and read it back, sign and check
 * the signature with the certificate, open a digital envelope made for the certificate, change the
 * PIN.
 */
public class HardwareKey {

	static final String DN = "CN=Hardware Key Example,O=Alderel,C=CN";

	public static void run(Activity host) throws Exception {
		System.out.println(HardwareKeys.switchOn());
		String pin = HardwareKeys.DEFAULT_PIN;
		String newPin = "654321";
		IBankDevice.DeviceEventListener events = (type, code) -> System.out.println("  key event " + type + ": " + code);
		EsIBankDevice key = EsIBankDevice.getInstance(host);

		check("connect " + HardwareKeys.BLE_SERIAL, key.connect(2, HardwareKeys.BLE_SERIAL.getBytes()));
		IBankDeviceCommon.DeviceInfo info = new IBankDeviceCommon.DeviceInfo();
		check("device info", key.getDeviceInfo(info));
		System.out.println("serial " + info.mediaId + ", PIN tries " + info.retry + "/" + info.maxRetry
				+ (info.isDefaultPin ? ", default PIN" : ""));
		check("verify PIN", key.verifyPin(pin, 5, events));

		ByteArrayOutputStream p10 = new ByteArrayOutputStream();
		int[] index = new int[1];
		check("SM2 key pair and PKCS#10", key.generateCompleteP10(pin, DN, true, EsTypeDef.ASYM_ALG_SM2, 1,
				EsTypeDef.HASH_ALG_SM3, index, p10));
		System.out.println("key pair " + index[0] + ", PKCS#10 " + Base64.getEncoder().encodeToString(p10.toByteArray()));

		byte[] cert = EsUtils.serverConstructCertFromP10Data(p10.toByteArray(), DN);
		check("write certificate", key.writeCertificate(cert, pin, 3, 1));
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		check("read certificate", key.readCertificate(1, 2, read));
		System.out.println("certificate read back " + (Arrays.equals(cert, read.toByteArray()) ? "unchanged" : "CHANGED"));

		byte[] message = "pay 100.00 to account 6222 0000 1234".getBytes("UTF-8");
		ByteArrayOutputStream signature = new ByteArrayOutputStream();
		check("sign", key.signHashValue(pin, EsTypeDef.HASH_ALG_SM3, message, signature, events));
		byte[] der = JSm2Utils.toAsn1EncodeWithSM2Sign(signature.toByteArray());
		System.out.println("signature " + Base64.getEncoder().encodeToString(der) + " verifies with the certificate: "
				+ JSm2Utils.verifySm2SignByCert(message, der, cert));

		// a digital envelope for the certificate: an SM4 key encrypted to it, the data under the SM4 key
		byte[] sessionKey = new byte[16];
		new java.security.SecureRandom().nextBytes(sessionKey);
		ByteArrayOutputStream wrapped = new ByteArrayOutputStream();
		check("envelope", EsUtils.asymEncrypt(cert, sessionKey, wrapped));
		byte[] sealed = sm4(true, sessionKey, "the contract, page 1".getBytes("UTF-8"));
		ByteArrayOutputStream unwrapped = new ByteArrayOutputStream();
		check("decrypt on the key", key.asymDecrypt(pin, EsTypeDef.ASYM_ALG_SM2, EsTypeDef.CERT_TYPE_LOGIN,
				wrapped.toByteArray(), unwrapped));
		System.out.println("envelope opened: " + new String(sm4(false, unwrapped.toByteArray(), sealed), "UTF-8"));

		check("change PIN", key.changePin(pin, newPin, 5, events));
		check("verify new PIN", key.verifyPin(newPin, 5, events));
		check("disconnect", key.disconnect());
	}

	private static void check(String step, int code) {
		System.out.println(step + ": " + (code == 0 ? "ok" : code > 0 && code < EsTypeDef.errorDescriptor.length
				? "error " + code + " " + EsTypeDef.errorDescriptor[code] : String.format("error 0x%08x", code)));
		if (code != 0) {
			throw new IllegalStateException(step + " failed: " + code);
		}
	}

	private static byte[] sm4(boolean encrypt, byte[] key, byte[] data) throws Exception {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine());
		cipher.init(encrypt, new KeyParameter(key));
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int n = cipher.processBytes(data, 0, data.length, out, 0);
		n += cipher.doFinal(out, n);
		return Arrays.copyOf(out, n);
	}
}
