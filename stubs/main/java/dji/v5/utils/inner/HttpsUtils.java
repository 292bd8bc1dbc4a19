// Stand-in: the maker's TLS helpers (not served), only what this project calls: TLS over the platform's trusted
// certificates.
package dji.v5.utils.inner;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class HttpsUtils {
    private HttpsUtils() {
    }

    public static X509TrustManager getTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) return (X509TrustManager) manager;
        }
        throw new GeneralSecurityException("no X509 trust manager");
    }

    public static SSLSocketFactory getDJISSLSocketFactoryForJavax() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {getTrustManager()}, null);
        return context.getSocketFactory();
    }
}
