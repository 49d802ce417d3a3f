/*
 * Delegates every call to the platform's default X509TrustManager, which is found once in the
 * constructor. If that lookup fails, the constructor throws an IllegalStateException and no
 * instance is made.
 */
package com.valmeza.etas.utils;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The trust manager IfaaClientImpl gives its TLS connections: the platform's own, which checks
 * the server's certificate chain against the system's trusted CAs.
 */
public class MyTrustManager implements X509TrustManager {
    private final X509TrustManager system;

    public MyTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // With a null KeyStore, the factory loads the platform's default trust store.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            // The factory may return several managers, and only the first X509 one is kept.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                    break;
                }
            }
            if (found == null) {
                // This throw is caught just below and wrapped again, so callers see an
                // IllegalStateException whose cause is this one.
                throw new IllegalStateException("no X509TrustManager");
            }
            system = found;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        system.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A CertificateException from the platform check propagates out of here and fails the TLS
        // handshake.
        system.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return system.getAcceptedIssuers();
    }
}
