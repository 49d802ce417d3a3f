/*
 * An X509 trust manager that runs the same checks for client and server chains. It rejects a null
 * or empty chain or auth type, then any certificate outside its validity period. Next it asks the
 * platform default trust manager. Only if that fails does it test the leaf certificate against
 * Base64-encoded chains kept in WebClientUtil.mCertChainList, through a javasafeengine instance.
 */
package com.alderel.umplus.util;

import com.alderel.javasafeengine;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.spongycastle.util.encoders.Base64;

class MytmArray implements X509TrustManager {

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// An empty array means no issuer is advertised to the peer.
		return new X509Certificate[0];
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		Exception cause = null;
		
		if (chain == null || chain.length == 0) {
			throw new CertificateException("Certificate chain is invalid.");
		}
	    if (authType == null || authType.length() == 0) {
	        throw new CertificateException("Authentication type is invalid.");
	    }

	    // The loop stops at the first certificate whose validity check fails, and that exception
	    // becomes the cause of the CertificateException thrown below.
	    try {
	        for (X509Certificate cert : chain)
	            cert.checkValidity();
	    } catch(Exception e) {
	        cause = e;
	    }

	    if (cause != null)
	        throw new CertificateException(cause);

	    boolean isValid;
	    try {
	    	// The system trust store is tried first; the custom check runs only when it throws a
	    	// CertificateException, and only chain[0] is passed on.
	    	defaultTrustManager().checkClientTrusted(chain, authType);
	    	isValid = true;
	    } catch (CertificateException e) {
	    	isValid = verifyCert(chain[0]);
	    }
	    
	    if (!isValid)
	        throw new CertificateException("无效证书");
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		Exception cause = null;
		if (chain == null || chain.length == 0) {
            throw new CertificateException("Certificate chain is invalid.");
        }
        if (authType == null || authType.length() == 0) {
            throw new CertificateException("Authentication type is invalid.");
        }

        try {
            for (X509Certificate cert : chain) {
                cert.checkValidity();
            }
        } catch(Exception e) {
            cause = e;
        }

        if (cause != null)
            throw new CertificateException(cause);

        boolean isValid;
        try {
        	defaultTrustManager().checkServerTrusted(chain, authType);
        	isValid = true;
        } catch (CertificateException e) {
        	isValid = verifyCert(chain[0]);
        }
        
        if (!isValid)
            throw new CertificateException("无效证书");
	}

	/**
	 * Passing a null KeyStore to init makes the factory load the platform's default trust store.
	 * The first X509TrustManager it returns is used, and a new factory is built on every call.
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager)
					return (X509TrustManager) tm;
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available.");
	}
	
	/**
	 * Returns true on the first list entry for which the engine's verifyCert returns 0. Index 1
	 * and null entries are skipped, and an engine exception moves on to the next entry. For a list
	 * of three entries, indexes 0 and 2 are tried. An empty list gives false.
	 */
	private boolean verifyCert(X509Certificate cert)
	{
		javasafeengine jse = new javasafeengine();
		int i;
		for(i=0 ; i<WebClientUtil.mCertChainList.size() ; i++)
		{
			if(i == 1 )
				continue;
			
			if(WebClientUtil.mCertChainList.get(i) == null )
				continue;
			
			byte[] bChain = Base64.decode(WebClientUtil.mCertChainList.get(i));
			if(bChain == null )
				continue;
					
			int iRtn;
			try { 
			 	iRtn = jse.verifyCert(cert, bChain, 0);
		        if (iRtn == 0)
		        	return true;
			} 
			catch (Exception e) {}
		}
		
		return false;
	}

}
