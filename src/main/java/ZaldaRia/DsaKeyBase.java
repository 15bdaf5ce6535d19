/*
 * Holds DSA key components as BigIntegers and turns them into JCA key objects. Subclasses fill p,
 * q and g plus at least one of y or x, then call buildKeys. A missing parameter, or neither value,
 * raises error 280, and so does a key factory failure.
 */
package ZaldaRia;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

abstract class DsaKeyBase extends AsymmetricKeyBase {
    protected BigInteger x = null;
    protected BigInteger p = null;
    protected BigInteger q = null;
    protected BigInteger g = null;
    protected BigInteger y = null;

    protected DsaKeyBase() {
        keyType = 2;
    }

    protected void buildKeys(String provider) {
        if (p == null || q == null || g == null)
            throw new AppException(280, "DSA key data is missing one or more parameters.");

        if (y == null && x == null)
            throw new AppException(280, "DSA key data contained no public or private values.");

        // When only the private value x is present, the public value is derived as y = g^x mod p,
        // so a public key is built as well.
        if (y == null) {
            y = g.modPow(x, p);
        }

        try {
            KeyFactory keyFactory = getKeyFactory("DSA", provider);

            if (y != null) {
                publicKey = keyFactory.generatePublic(new DSAPublicKeySpec(y, p, q, g));
            }

            if (x != null) {
                privateKey = keyFactory.generatePrivate(new DSAPrivateKeySpec(x, p, q, g));
            }
        } catch (Exception e) {
            throw new AppException(280, "Could not validate DSA key data.");
        }
    }

    @Override
    public int getKeySize() {
        // The key size is the bit length of the prime p, or 0 when p is unset.
        return (p != null ? p.bitLength() : 0);
    }

}
