/*
 * Computes keyed hashes by backing BinaryValue's update, finish and initialize hooks with one
 * javax.crypto Mac, which the constructor builds and keys. The key is kept as the object's data,
 * and computeMac passes its input to computeHash.
 */
package ZaldaRia;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** HMAC over a named hash (MD5, SHA1, SHA256, SHA384...), done by the JDK's Mac; a null key means a random one. */
public class Hmac extends BinaryValue {
    private Mac mac;

    public Hmac(String hashName, byte[] key) throws AppException {
        // The hash name is uppercased and loses its hyphens: "sha-256" becomes HmacSHA256.
        String algorithm = "Hmac" + hashName.toUpperCase().replace("-", "");
        try {
            // setData must run before init because the key spec is built from data. A null or
            // empty key becomes 64 random bytes.
            setData(key == null || key.length == 0 ? RandomBytes.generate(64) : key);
            mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(data, algorithm));
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm or an unusable key, becomes AppException
            // 280.
            throw new AppException(e, 280, "Unsupported HMAC algorithm: " + algorithm);
        }
        // The bit size is the Mac length times 8: SHA256 gives 32 bytes, so 256.
        hashSizeBits = mac.getMacLength() * 8;
    }

    @Override
    protected void update(byte[] data, int offset, int count) {
        mac.update(data, offset, count);
    }

    @Override
    protected byte[] finish() {
        // doFinal also resets the Mac, so the next hash starts from a clean state.
        return mac.doFinal();
    }

    @Override
    public void initialize() {
        mac.reset();
    }

    public int getBitSize() {
        return hashSizeBits;
    }

    public byte[] computeMac(byte[] data) throws AppException {
        return computeHash(data);
    }
}
