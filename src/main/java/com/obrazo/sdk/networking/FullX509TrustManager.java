/*
 * Wraps the platform X509 trust manager built from a given key store and forwards every
 * certificate check and issuer query to it unchanged. All lookup work happens once in the
 * constructor, so a constructed instance always holds a non-null delegate.
 */
package com.obrazo.sdk.networking;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class FullX509TrustManager implements X509TrustManager {
    private final X509TrustManager defaultTrustManager;

    public FullX509TrustManager(KeyStore hostKeyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Under JSSE a null key store makes the factory load the system default trust store; a
        // non-null one limits trust to that store's certificates.
        factory.init(hostKeyStore);
        TrustManager[] managers = factory.getTrustManagers();
        if (managers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        // Delegate certificate checks to the platform's X509 trust manager
        X509TrustManager found = null;
        // The factory may also return managers of other kinds; the first X509 one is taken and the
        // loop stops there.
        for (TrustManager manager : managers) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        // Both failure cases raise NoSuchAlgorithmException, so callers handle a single exception
        // type.
        if (found == null) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        defaultTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(x509Certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        defaultTrustManager.checkServerTrusted(x509Certificates, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
