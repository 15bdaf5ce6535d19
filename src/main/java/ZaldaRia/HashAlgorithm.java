package ZaldaRia;

import java.security.MessageDigest;

/** Base of the hash algorithms: data goes in by transformBlock/transformFinalBlock; plain digests hand on to the JDK's MessageDigest. */
public class HashAlgorithm {
    protected int hashSizeBits;
    protected byte[] hashValue;
    protected MessageDigest digest;

    /**
     * For subclasses that supply their own update, finish and initialize. The base versions need
     * digest.
     */
    protected HashAlgorithm() {
    }

    protected HashAlgorithm(String algorithm) {
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (Exception e) {
            // A name the JDK does not know becomes error 280.
            throw new AppException(e, 280, "Unsupported hash algorithm: " + algorithm);
        }
        hashSizeBits = digest.getDigestLength() * 8;
    }

    /** Creates a hash by name: MD5, SHA1, SHA256, SHA384, SHA512 or MD5SHA1. */
    public static HashAlgorithm create(String name) {
        // Case and dashes are ignored. For example, "sha-256" becomes "SHA256" and is then passed
        // on as "SHA-256".
        String n = name.toUpperCase().replace("-", "");
        if (n.equals("MD5SHA1")) return new CompositeDigest();
        if (n.equals("MD5")) return new Md5Digest();
        if (n.equals("SHA1") || n.equals("SHA")) return new Sha1Digest();
        // Names not starting with SHA go to MessageDigest exactly as given.
        return new HashAlgorithm(n.startsWith("SHA") ? "SHA-" + n.substring(3) : name);
    }

    protected void update(byte[] data, int offset, int count) throws AppException {
        digest.update(data, offset, count);
    }

    protected byte[] finish() throws AppException {
        return digest.digest();
    }

    public void initialize() throws AppException {
        digest.reset();
    }

    public int transformBlock(byte[] input, int offset, int count, byte[] output, int outOffset) throws AppException {
        update(input, offset, count);
        // Input is copied to output unless both are the same region of the same array.
        if (output != null && (output != input || outOffset != offset)) {
            System.arraycopy(input, offset, output, outOffset, count);
        }
        return count;
    }

    public byte[] transformFinalBlock(byte[] input, int offset, int count) throws AppException {
        update(input, offset, count);
        hashValue = finish();
        // The digest is reset, so the same object can hash new data.
        initialize();
        // Returns a copy of the last input, not the hash. The hash is read through getHash.
        byte[] output = new byte[count];
        System.arraycopy(input, offset, output, 0, count);
        return output;
    }

    public byte[] getHash() {
        // null until a final block has been processed. The clone keeps callers from changing the
        // stored hash.
        return hashValue == null ? null : hashValue.clone();
    }

    public byte[] computeHash(byte[] data) throws AppException {
        transformFinalBlock(data, 0, data.length);
        return getHash();
    }
}
