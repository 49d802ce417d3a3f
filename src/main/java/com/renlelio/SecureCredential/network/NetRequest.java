/*
 * Builds, signs and posts the PDF token request. send() encrypts the random key, assembles Head
 * and Body, signs their concatenation with the device key, wraps it in the Request root and hands
 * it to post(). post() makes one HTTP POST and returns a NetResponse on every path, with status -1
 * and a null body when the connection or its I/O fails. The signed string and the text placed
 * between the root tags are the same string, so anything that changes Head or Body must happen
 * before signing.
 */
package com.renlelio.SecureCredential.network;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.CoreComponent.SoftMethods;
import com.renlelio.SecureCredential.model.NetResponse;
import com.renlelio.SecureCredential.model.schema.Head_Schema;
import com.renlelio.SecureCredential.storage.CredentialService;
import com.renlelio.SecureCredential.storage.KeyStorage;
import com.renlelio.SecureCredential.storage.RandomKeyGenerator;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The PDF token request to the credential server: one XML Request (XmlUtil) posted to the
 * server address. Body: AppId, UserId, DeviceId, FileHash, Method and Cert (the user's credential
 * certificate the token is to be encrypted to). SafeKey carries the random key encrypted to the
 * server certificate, when the core has one. The Signature is made with the device key.
 */
public class NetRequest {

    private static final String TAG = "NetRequest";
    private static final String MESSAGE_NAME = "GetPdfDecryptTokenRequest";

    private final Context context;
    private final CryptoComponent component;
    private final String version;
    private final String appId;

    /**
     * @param version protocol version of the Head; "" for 1.0
     * @param appSecret not sent: the server knows the app by AppId and the device signature
     */
    public NetRequest(Context context, CryptoComponent component, String version, String appId, String appSecret) {
        this.context = context;
        this.component = component;
        // A null or empty version becomes "1.0".
        this.version = version == null || version.isEmpty() ? "1.0" : version;
        this.appId = appId;
    }

    public NetResponse send(String randomKey, String serverAddress, String userId, String deviceId,
            String fileHash, String method) {
        // One 14-digit timestamp feeds both the TransactionID and the ProcessTime, so the two
        // agree.
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        byte[] safeKey = component.EncryptByServerCert(randomKey.getBytes(StandardCharsets.UTF_8));
        // When encryption returns null, the ID ends with the random key itself. Otherwise it ends
        // with a fresh random string of the same length, so the key carried in SafeKey is not also
        // sent in clear.
        String transactionSuffix = safeKey == null ? randomKey : RandomKeyGenerator.generateKey(randomKey.length());
        Head_Schema head = new Head_Schema("0", appId + now + transactionSuffix, version, now, MESSAGE_NAME,
                false, safeKey == null ? "" : Base64.encodeToString(safeKey, 2));
        String cert = KeyStorage.getDeviceKey(context, CredentialService.buildCredential(userId, deviceId, method));
        // Newlines are stripped from the certificate so that it sits on one line inside the Body.
        String signed = XmlUtil.getHead(head) + XmlUtil.getBody(
                new String[] { "AppId", "UserId", "DeviceId", "FileHash", "Method", "Cert" },
                new String[] { appId, userId, deviceId, fileHash, method, cert.replace("\n", "") });
        // The signature is made over the UTF-8 bytes of Head plus Body with RSA and the device
        // key. A null signature yields an empty Signature element.
        byte[] signature = component.SignatureByDevKey(signed.getBytes(StandardCharsets.UTF_8), SoftMethods.ALG_RSA,
                SoftMethods.DEVICE_KEY_ID);
        String request = XmlUtil.XMLHAND + XmlUtil.ROOTSTR + signed
                + XmlUtil.getSignature(signature == null ? "" : Base64.encodeToString(signature, 2)) + XmlUtil.ROOTEND;
        return post(serverAddress, request);
    }

    private NetResponse post(String address, String request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // The timeout is in seconds, so 30 becomes 30000 ms for both connect and read.
            connection.setConnectTimeout(CredentialService.timeout * 1000);
            connection.setReadTimeout(CredentialService.timeout * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            // The output stream is closed before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // For status 400 and above the error stream is read, and it may be null, which is why
            // it is checked below.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) > 0;) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            // The body is decoded as UTF-8, and NetResponse parses its fields.
            return new NetResponse(status, body.toString("UTF-8"));
        } catch (IOException | RuntimeException e) {
            GetLog.ShowLog(TAG, "post " + address + ": " + e, "E");
            // A status of -1 marks an unreachable server, as NetResponse documents.
            return new NetResponse(-1, null);
        } finally {
            // The connection is disconnected on every path once it has been opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
