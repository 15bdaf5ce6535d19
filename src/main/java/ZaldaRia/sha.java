package ZaldaRia;

/** SHA-1 hash. */
class sha extends BaseAttribute {
    sha() {
        super("SHA-1");
    }
}
