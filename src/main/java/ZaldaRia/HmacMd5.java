/*
 * Fixes the hash to MD5; a null or empty key becomes random.
 */
package ZaldaRia;

/** HMAC-MD5. */
public class HmacMd5 extends Hmac {
    public HmacMd5(byte[] key) {
        super("MD5", key);
    }
}
