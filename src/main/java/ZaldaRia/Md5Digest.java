package ZaldaRia;

/** MD5 hash. */
class Md5Digest extends BaseAttribute {
    Md5Digest() {
        super("MD5");
    }
}
