package ZaldaRia;

import java.math.BigInteger;
import java.security.spec.RSAPublicKeySpec;

/** Base of the imported RSA public keys: modulus and exponent to a JCA key. */
abstract class RsaKeyBase extends AsymmetricKeyBase {
    protected BigInteger modulus;
    protected BigInteger exponent;

    protected RsaKeyBase() {
        keyType = 1;
    }

    protected void buildKeys(String provider) {
        // Both parts are required, and a missing one fails with code 280 before any factory is
        // asked.
        if (modulus == null || exponent == null)
            throw new AppException(280, "RSA key data is missing one or more parameters.");
        try {
            publicKey = getKeyFactory("RSA", provider).generatePublic(new RSAPublicKeySpec(modulus, exponent));
        } catch (Exception e) {
            // Any factory or spec failure maps to the same code 280.
            throw new AppException(280, "Could not validate RSA key data.");
        }
    }

    @Override
    public int getKeySize() {
        // The size is the modulus bit length, so a 2048-bit modulus gives 2048; it is 0 before a
        // modulus is set.
        return modulus != null ? modulus.bitLength() : 0;
    }
}
