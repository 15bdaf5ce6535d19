package ZaldaRia;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;

/** Base of the imported asymmetric keys: key type (1 RSA, 2 DSA) and the JCA public/private keys. */
abstract class AsymmetricKeyBase {
    protected int keyType;
    protected PublicKey publicKey;
    protected PrivateKey privateKey;

    /** The key factory of the named provider when one by that name is installed, else the default one. */
    protected KeyFactory getKeyFactory(String algorithm, String provider) throws Exception {
        if (provider != null && provider.length() > 0 && Security.getProvider(provider) != null) {
            return KeyFactory.getInstance(algorithm, provider);
        }
        return KeyFactory.getInstance(algorithm);
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public abstract int getKeySize();
}
