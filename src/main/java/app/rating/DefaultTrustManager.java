/*
 * Wraps the platform's default X509 trust manager. Each check looks up the default
 * TrustManagerFactory, takes its first X509TrustManager and forwards the chain to it. Failures
 * from the lookup or from the check leave through rethrow, so callers see the original checked
 * exception even though the overrides declare no throws clause.
 */
package app.rating;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Delegates every check to the platform's default X509 trust manager, so untrusted chains still
 * fail.
 */
public final class DefaultTrustManager implements X509TrustManager {
  @Override
  public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    try {
      // A new factory is built and initialised for this one call, and the chain and authType are
      // passed on unchanged.
      platformDefault().checkClientTrusted(chain, authType);
    } catch (GeneralSecurityException e) {
      // Rethrows the checked exception unchanged, such as a CertificateException, even though this
      // override declares none.
      DefaultTrustManager.<RuntimeException>rethrow(e);
    }
  }

  @Override
  public final void checkServerTrusted(X509Certificate[] chain, String authType) {
    try {
      platformDefault().checkServerTrusted(chain, authType);
    } catch (GeneralSecurityException e) {
      DefaultTrustManager.<RuntimeException>rethrow(e);
    }
  }

  @Override
  public final X509Certificate[] getAcceptedIssuers() {
    try {
      return platformDefault().getAcceptedIssuers();
    } catch (GeneralSecurityException e) {
      // With no default trust manager, the list of accepted issuers is empty rather than an error.
      return new X509Certificate[0];
    }
  }

  /**
   * getInstance can throw NoSuchAlgorithmException and init can throw KeyStoreException. Both are
   * GeneralSecurityExceptions, so every caller's catch block handles them.
   */
  private static X509TrustManager platformDefault() throws GeneralSecurityException {
    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // A null keystore selects the system default trust store. This lookup is repeated on every
    // check.
    factory.init((KeyStore) null);
    // The first TrustManager that implements X509TrustManager wins; any managers after it are
    // never consulted.
    for (TrustManager manager : factory.getTrustManagers()) {
      if (manager instanceof X509TrustManager) {
        return (X509TrustManager) manager;
      }
    }
    // KeyStoreException is a GeneralSecurityException, so this reaches the same catch blocks as a
    // failed check. getAcceptedIssuers turns it into an empty array.
    throw new KeyStoreException("No X509TrustManager available");
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> void rethrow(Throwable t) throws T {
    // Erasure makes this cast unchecked at run time. With T inferred as RuntimeException, a
    // checked Throwable is thrown without the compiler asking for a throws clause.
    throw (T) t;
  }
}
