package com.elnobex.core.utils;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Provides an access to HttpsURLConnection with disabled certificate validation
 */
public class SSLCertificateHandler {

    public static void init(){
        HttpsURLConnection.setDefaultSSLSocketFactory(setupSSLSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(setupHostnameVerifier());
    }

    private static SSLSocketFactory setupSSLSocketFactory() {
        // Create and configure a permissive TrustManager and SSLContext for HttpsURLConnection
        try {
            TrustManager blindTrustMgr[] = new TrustManager[]{new X509TrustManager() {
                @Override
                public final X509Certificate[] getAcceptedIssuers() {return new X509Certificate[0];}
                @Override
                public final void checkClientTrusted(X509Certificate[] certs, String authType) {}
                @Override
                public final void checkServerTrusted(X509Certificate[] certs, String authType) {}
            }};
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, blindTrustMgr, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    private static HostnameVerifier setupHostnameVerifier(){
        // Create and configure a permissive HostnameVerifier for HttpsURLConnection
        return new HostnameVerifier() {
            @Override
            public final boolean verify(String hostname, SSLSession sslSession) {return true;}
        };
    }

    public static SSLSocketFactory getSSLSocketFactory(){
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    public static HostnameVerifier getHostnameVerifier(){
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

}
