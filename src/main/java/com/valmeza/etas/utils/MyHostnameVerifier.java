package com.valmeza.etas.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * The host name check IfaaClientImpl gives its TLS connections: the platform's own, as it was
 * before IfaaClientImpl made this one the default.
 */
public class MyHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier SYSTEM = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return SYSTEM.verify(hostname, session);
    }
}
