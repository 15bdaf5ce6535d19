package ZaldaRia;

/** MD5 hash. */
class Md5Digest extends HashAlgorithm {
    Md5Digest() {
        // The base receives the algorithm by its standard name.
        super("MD5");
    }
}
