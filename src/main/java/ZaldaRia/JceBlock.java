/*
 * Lets block-cipher cores pass raw block work to the JDK. init builds an encrypting and a
 * decrypting Cipher for a key and files them under the caller's schedule array; run finds the pair
 * by that same array and transforms one buffer in place. init must be called for an array before
 * run is used with it. Failures in either method become AppException 280, which the missing throws
 * clauses show is unchecked.
 */
package ZaldaRia;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Runs single blocks of a JDK cipher (ECB, no padding) for the cipher cores, found by the engine's key-schedule array. */
final class JceBlock {
    /**
     * int[] keys compare by identity, so only the very same array object finds its pair. Weak keys
     * let a pair vanish once its array is unreachable, and the synchronized wrapper lets threads
     * share the map.
     */
    private static final Map<int[], Cipher[]> ciphers = Collections.synchronizedMap(new WeakHashMap<int[], Cipher[]>());

    private JceBlock() {
    }

    static void init(int[] schedule, String algorithm, byte[] key, AlgorithmParameterSpec spec) {
        try {
            SecretKeySpec secret = new SecretKeySpec(key, algorithm);
            // Two separate ciphers mean a change of direction never needs a new init.
            Cipher enc = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            Cipher dec = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            enc.init(Cipher.ENCRYPT_MODE, secret, spec);
            dec.init(Cipher.DECRYPT_MODE, secret, spec);
            ciphers.put(schedule, new Cipher[] { enc, dec });
        } catch (Exception e) {
            throw new AppException(e, 280, "Invalid " + algorithm + " key: " + e.getMessage());
        }
    }

    static void run(int[] schedule, byte[] block, boolean encrypt) {
        try {
            Cipher[] pair = ciphers.get(schedule);
            // With NoPadding the block length must be a multiple of the cipher's block size, or
            // doFinal fails. An array with no init yields a null pair; both cases end as the
            // "Cipher error" AppException.
            byte[] result = pair[encrypt ? 0 : 1].doFinal(block, 0, block.length);
            // The result is copied back over the input, so callers see the block changed in place.
            System.arraycopy(result, 0, block, 0, block.length);
        } catch (Exception e) {
            throw new AppException(e, 280, "Cipher error: " + e.getMessage());
        }
    }
}
