package ZaldaRia;

import java.security.SecureRandom;

/** Cryptographically secure random bytes for keys, IVs and padding. */
final class RandomBytes {
    private static final SecureRandom random = new SecureRandom();

    private RandomBytes() {
    }

    static byte[] generate(int length) {
        byte[] b = new byte[length];
        random.nextBytes(b);
        return b;
    }
}
