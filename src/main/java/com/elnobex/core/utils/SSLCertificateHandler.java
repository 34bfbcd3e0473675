/*
 * Installs process-wide defaults for HttpsURLConnection: a socket factory and a hostname verifier
 * that each delegate to the platform's own checks. init must run before connections are opened,
 * because HttpsURLConnection copies the defaults into each instance when it is created. The two
 * getters read back whichever defaults are current.
 */
package com.elnobex.core.utils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Provides an access to HttpsURLConnection; certificates and hostnames are checked as the platform checks them
 */
public class SSLCertificateHandler {

    /**
     * The verifier is built before being installed, so it captures the previous default; calling
     * init again wraps the earlier wrapper and adds one more layer of delegation each time.
     */
    public static void init(){
        HttpsURLConnection.setDefaultSSLSocketFactory(setupSSLSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(setupHostnameVerifier());
    }

    private static SSLSocketFactory setupSSLSocketFactory() {
        // Create and configure a TrustManager that leaves each check to the platform's default one, and an SSLContext for HttpsURLConnection
        try {
            // Initialising with a null KeyStore makes the factory load the platform's default
            // trust store; the first trust manager is cast to X509, and a ClassCastException here
            // ends in the catch below.
            TrustManagerFactory trustMgrFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustMgrFactory.init((KeyStore) null);
            final X509TrustManager platformTrustMgr = (X509TrustManager) trustMgrFactory.getTrustManagers()[0];
            TrustManager trustMgr[] = new TrustManager[]{new X509TrustManager() {
                @Override
                public final X509Certificate[] getAcceptedIssuers() {return platformTrustMgr.getAcceptedIssuers();}
                @Override
                public final void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {platformTrustMgr.checkClientTrusted(certs, authType);}
                @Override
                public final void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {platformTrustMgr.checkServerTrusted(certs, authType);}
            }};
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustMgr, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Any setup failure, such as an unavailable algorithm, reaches the caller of init as
            // an unchecked RuntimeException.
            throw new RuntimeException();
        }
    }

    private static HostnameVerifier setupHostnameVerifier(){
        // Create and configure a HostnameVerifier for HttpsURLConnection that leaves each check to the one set before
        final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // The default was read before init replaces it, so this wrapper delegates to the previous
        // verifier and not to itself.
        return new HostnameVerifier() {
            @Override
            public final boolean verify(String hostname, SSLSession sslSession) {return platformVerifier.verify(hostname, sslSession);}
        };
    }

    public static SSLSocketFactory getSSLSocketFactory(){
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    public static HostnameVerifier getHostnameVerifier(){
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

}
