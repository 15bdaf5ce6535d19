package ZaldaRia;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;

/** Generates RSA keys of a set size through the JDK. */
public class RsaKeyGenerator {
    /**
     * The bit size used by the next generateKey call.
     */
    int keySize = 2048;

    public RsaKeyParams generateKey(boolean includePrivate) throws AppException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(keySize);
            KeyPair pair = generator.generateKeyPair();
            // The JDK's RSA generator returns a CRT private key, which is why this cast holds.
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) pair.getPrivate();
            RsaKeyParams params = new RsaKeyParams();
            params.modulus = CryptoUtil.unsigned(key.getModulus());
            params.publicExponent = CryptoUtil.unsigned(key.getPublicExponent());
            // The public part is always filled. The private and CRT parts are filled only when
            // includePrivate is set and stay unset otherwise.
            if (includePrivate) {
                params.privateExponent = CryptoUtil.unsigned(key.getPrivateExponent());
                params.primeP = CryptoUtil.unsigned(key.getPrimeP());
                params.primeQ = CryptoUtil.unsigned(key.getPrimeQ());
                params.primeExponentP = CryptoUtil.unsigned(key.getPrimeExponentP());
                params.primeExponentQ = CryptoUtil.unsigned(key.getPrimeExponentQ());
                params.crtCoefficient = CryptoUtil.unsigned(key.getCrtCoefficient());
            }
            return params;
        } catch (Exception e) {
            // Any failure, including an unavailable algorithm, becomes code 280 with the cause
            // attached.
            throw new AppException(e, 280, "Cannot generate an RSA key: " + e.getMessage());
        }
    }
}
