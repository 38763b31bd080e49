/*
 * An X509TrustManager that runs every client and server certificate check through the platform's
 * default trust manager and reports no accepted issuers. Each check looks up that default anew
 * from a TrustManagerFactory initialised with the system key store, and lookup failures surface as
 * CertificateException.
 */
package ir.s95.randomchat;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {

    public TrustAllManager() {
    }

    public static void noOp() {
        // no-op
    }

    // the platform's trust manager that does the actual certificate checks
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        // A null KeyStore makes the factory use the system's default trust store; the first
        // X509TrustManager it returns is used.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wraps lookup failures so callers see the CertificateException the check methods
            // declare.
            throw new CertificateException(e);
        }
        // Reached when the factory offers no X509TrustManager; the check then fails with this
        // exception.
        throw new CertificateException("No default X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        defaultTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // A chain the default manager does not trust makes it throw, and that CertificateException
        // passes through unchanged.
        defaultTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return ACCEPTED_ISSUERS;
    }

    /**
     * Shared zero-length array, returned instead of null.
     */
    private static final X509Certificate[] ACCEPTED_ISSUERS = new X509Certificate[0];
}
