package com.renlelio.base.se;

import android.content.Context;

import com.renlelio.base.se.channel.ChannelException;
import com.renlelio.base.se.channel.SEChannel;
import com.renlelio.base.se.channel.SEHelper;

import java.nio.charset.StandardCharsets;

/**
 * The credential applet on the SIM, reached through a logical channel. The channel is opened on
 * the first command and kept open, so a verified PIN holds for the commands after it; a failed
 * transmit closes it and the next command opens a new one.
 * <p/>
 * Commands (names and PINs as ASCII; "lv" is a length byte followed by that many bytes; data
 * longer than 255 bytes uses an extended Lc):
 * <pre>
 * 00 20 00 00 Lc pin                       verify the PIN
 * 00 24 00 00 Lc lv(old) new               change the PIN
 * 00 2C 00 00 Lc lv(puk) new               unblock the PIN with the PUK, setting a new one
 * 80 C2 00 00 Lc lv(name) cipher           decrypt a session key for container name with the SIM's device key
 * 80 C4 00 00 Lc lv(name) cipher           import a private key, encrypted under that session key, into name
 * 80 C6 00 00 Lc lv(name) data             sign data with name's key; reply signature + SW
 * 80 C8 00 00 Lc lv(name) cipher           decrypt with name's key; reply plain text + SW
 * 80 CA 00 00 Lc name                      delete container name
 * </pre>
 * Replies end in a status word: 9000 done, 63Cn wrong PIN with n tries left, 6983 PIN blocked,
 * 6982 PIN not verified, 6A88 no such container.
 */
public class SEApplet {

    /** SELECT of the credential applet. */
    private static final String SELECT_APPLET = "00A404000ED156000399999271000000000107";
    private static final String TAG = "SEApplet";

    private final SEChannel channel;
    private final String appId;
    private boolean opened;

    public SEApplet(Context context, String appId) {
        this.channel = new SEChannel((SEHelper) context.getApplicationContext());
        this.appId = appId;
    }

    public int verifyPin(String pin) throws ChannelException {
        return HexUtil.getStatusCode(send("00200000", ascii(pin)));
    }

    public int modifyPin(String oldPin, String newPin) throws ChannelException {
        return HexUtil.getStatusCode(send("00240000", lv(oldPin) + ascii(newPin)));
    }

    public int unlockPin(String puk, String newPin) throws ChannelException {
        return HexUtil.getStatusCode(send("002C0000", lv(puk) + ascii(newPin)));
    }

    public int decryptSessionKey(String keyPass, String cipherHex) throws ChannelException {
        return HexUtil.getStatusCode(send("80C20000", lv(keyPass) + cipherHex));
    }

    public int importEncryptCert(String keyPass, String cipherHex) throws ChannelException {
        return HexUtil.getStatusCode(send("80C40000", lv(keyPass) + cipherHex));
    }

    /**
     * @return the signature in hex followed by the status word
     */
    public String sign(String keyName, String dataHex) throws ChannelException {
        return send("80C60000", lv(keyName) + dataHex);
    }

    /**
     * @return the plain text in hex followed by the status word
     */
    public String decrypt(String keyName, String cipherHex) throws ChannelException {
        return send("80C80000", lv(keyName) + cipherHex);
    }

    public int deleteContainer(String containerName) throws ChannelException {
        return HexUtil.getStatusCode(send("80CA0000", ascii(containerName)));
    }

    private String send(String header, String dataHex) throws ChannelException {
        if (!opened) {
            channel.openChannel(SELECT_APPLET);
            opened = true;
            LogHelper.d(TAG, "applet selected for app " + appId);
        }
        int length = dataHex.length() / 2;
        String lc = length <= 255 ? String.format("%02X", length) : String.format("00%04X", length);
        try {
            return channel.transmit(header + lc + dataHex);
        } catch (ChannelException e) {
            opened = false;
            try {
                channel.closeChannel();
            } catch (ChannelException closeError) {
                LogHelper.recordLog(TAG, closeError, "close channel failed", false);
            }
            throw e;
        }
    }

    private static String ascii(String text) {
        return HexUtil.bytesToHex(text.getBytes(StandardCharsets.US_ASCII), 0);
    }

    private static String lv(String text) {
        return String.format("%02X", text.length()) + ascii(text);
    }
}
