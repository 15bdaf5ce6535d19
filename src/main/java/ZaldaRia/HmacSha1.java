/*
 * Fixes the hash to SHA1; a null or empty key becomes random.
 */
package ZaldaRia;

/** HMAC-SHA1. */
public class HmacSha1 extends Hmac {
    public HmacSha1(byte[] key) {
        super("SHA1", key);
    }
}
