/*
 * Holds one key store and its password and builds key or trust managers from it on request, each
 * call creating and initialising a fresh factory for the given algorithm name.
 */
package ZaldaRia;

import java.security.KeyStore;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/** A key store and its password, the source of the key and trust managers of an SSL context. */
class KeyStoreSource {
    private final KeyStore store;
    private final char[] password;

    KeyStoreSource(KeyStore store, String password) {
        this.store = store;
        // A null password becomes an empty char array, which is what the key manager factory then
        // receives.
        this.password = password == null ? new char[0] : password.toCharArray();
    }

    KeyManager[] getKeyManagers(String algorithm) throws Exception {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(algorithm);
        factory.init(store, password);
        return factory.getKeyManagers();
    }

    TrustManager[] getTrustManagers(String algorithm) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);
        factory.init(store);
        return factory.getTrustManagers();
    }
}
