package ZaldaRia;

import java.security.MessageDigest;

/** Base of the SHA-2 digest cores chosen by their size in bits; the JDK's MessageDigest keeps the state. */
abstract class Sha2Digest extends HashAlgorithm implements Cloneable {
    protected int size;
    protected int id;

    /**
     * size must be set before this; 384 gives the JDK name "SHA-384".
     */
    protected void init() throws Exception {
        digest = MessageDigest.getInstance("SHA-" + size);
        hashSizeBits = size;
    }

    /**
     * Clones the JDK digest so the copy continues from the same input.
     */
    protected void copyTo(Sha2Digest other) throws CloneNotSupportedException {
        other.digest = (MessageDigest) digest.clone();
    }
}
