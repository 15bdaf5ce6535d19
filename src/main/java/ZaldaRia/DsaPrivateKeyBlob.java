/*
 * Decodes a DSA key from a blob: two leading ints are skipped, then p, q, g, y and x are read as
 * unsigned big integers before buildKeys runs.
 */
package ZaldaRia;

import java.math.BigInteger;

class DsaPrivateKeyBlob extends DsaKeyBase {
    public DsaPrivateKeyBlob(byte[] bytes, String password) {
        ByteReader bs = new ByteReader(bytes);
        try {
            bs.readInt();
            bs.readInt();
            p = new BigInteger(1, bs.readBytes());
            q = new BigInteger(1, bs.readBytes());
            g = new BigInteger(1, bs.readBytes());
            y = new BigInteger(1, bs.readBytes());
            x = new BigInteger(1, bs.readBytes());
        } catch (Exception exp) {
            throw new AppException(280, "Error decoding key: password was incorrect.");
        }
        buildKeys(null);
    }
}
