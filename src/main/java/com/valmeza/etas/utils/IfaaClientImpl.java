/*
 * Sends a request's data as an HTTP POST and reports the outcome to a callback. execute stores the
 * request and callback in fields and runs post on the calling thread. post opens the connection,
 * writes the body, reads a 200 reply, and finishes by passing a status code, the reply text and
 * the request's process value to the callback. Failures are logged and reported as code 404 rather
 * than thrown.
 */
package com.valmeza.etas.utils;

import com.valmeza.etas.IfaaRequestBaseInfo;
import com.valmeza.etas.callback.IfaaHttpCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class IfaaClientImpl implements IfaaClient {

    private final int CONNECT_TIMEOUT_MS = 60000;
    private final int READ_TIMEOUT_MS = 60000;
    private final boolean USE_CACHED = false;
    private final boolean DO_INPUT = true;
    private final boolean DO_OUTPUT = true;
    /**
     * post reads the request and callback only from these fields, so execute must set them before
     * calling it.
     */
    private IfaaRequestBaseInfo ifaaRequestBaseInfo = null;
    private IfaaHttpCallback ifaaHTTPCallback;

    public IfaaClientImpl() {
    }

    /**
     * Returns null when parsing or opening the URL throws; if only the TLS setup throws, the
     * already opened connection is still returned.
     */
    private HttpURLConnection openConnection(String NET_URL) {
        MyLog.info("------- url = " + NET_URL);
        URL url;
        HttpURLConnection connection = null;

        try {
            url = new URL(NET_URL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(USE_CACHED);
            connection.setDoInput(DO_INPUT);
            connection.setDoOutput(DO_OUTPUT);

            // For https URLs, installs a TLS socket factory built with MyTrustManager, and a
            // MyHostnameVerifier, as process-wide defaults for HttpsURLConnection rather than for
            // this connection alone.
            if ("https".equalsIgnoreCase(url.getProtocol())) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                MyTrustManager[] myTrustManager = {new MyTrustManager()};
                sslContext.init(null, myTrustManager, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                        .getSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
            }
        } catch (IOException | KeyManagementException | NoSuchAlgorithmException e) {
            MyLog.error("IfaaClientImpl openConnection error:"+e.getMessage());
        }

        return connection;
    }

    private void post() {
        StringBuilder returnData = new StringBuilder();
        int code = 404;
        HttpURLConnection connection = null;

        try {
            connection = openConnection(ifaaRequestBaseInfo.getUrl());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Length",String.valueOf(ifaaRequestBaseInfo.getSentData().length()));
            connection.setRequestProperty("content-type", "application/xml");
            connection.setRequestProperty("Charset", "UTF-8");

            try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream())) {
                outputStreamWriter.write(ifaaRequestBaseInfo.getSentData());
                outputStreamWriter.flush();
            }

            // Only status 200 reads the body, with lines joined and their terminators dropped; any
            // other status reaches the callback with that code and an empty string.
            code = connection.getResponseCode();
            if (code == 200) {
                InputStream stream = connection.getInputStream();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(stream))) {
                    String tempStr;

                    while ((tempStr = in.readLine())!=null){
                        returnData.append(tempStr);
                    }
                }
            }
        } catch (Exception e) {
            MyLog.error("IfaaClientImpl post error"+e);
            // Every exception, including the one from a null connection, is reported as 404, with
            // the exception message appended after any reply text already read.
            code = 404;
            returnData.append(e.getMessage());
        }finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Runs after both success and caught exceptions, so the report is made on the thread
            // that called execute.
            ifaaHTTPCallback.onCompeleted(code, returnData.toString(), ifaaRequestBaseInfo.getIfaaProcess());
        }
    }

    @Override
    public void execute(IfaaRequestBaseInfo info,IfaaHttpCallback callback) {
        this.ifaaRequestBaseInfo = info;
        this.ifaaHTTPCallback = callback;
        post();
    }
}
