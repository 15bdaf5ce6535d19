package ZaldaRia;

/** Size of the key a TLS key exchange uses when it is not the certificate's own key. */
public class KeyInfo {
    private final int bitLength;

    public KeyInfo(int bitLength) {
        this.bitLength = bitLength;
    }

    public int getBitLength() {
        return bitLength;
    }
}
