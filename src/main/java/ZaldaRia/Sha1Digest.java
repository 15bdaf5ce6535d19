package ZaldaRia;

/** SHA-1 hash. */
class Sha1Digest extends HashAlgorithm {
    /**
     * Passes the JDK algorithm name to the HashAlgorithm constructor.
     */
    Sha1Digest() {
        super("SHA-1");
    }
}
