package ZaldaRia;

/** One direction of a TLS connection: its cipher suite, MAC secret and encryption key. */
public class CipherState {
    /** The negotiated cipher suite. */
    public static class Suite {
        public boolean exportable;

        public boolean isExportable() {
            return exportable;
        }
    }

    public Suite suite = new Suite();
    byte[] macSecret;
    byte[] key;

    public boolean isReady() {
        return macSecret != null && key != null;
    }

    public void setSecrets(byte[] macSecret, byte[] key) throws AppException {
        this.macSecret = macSecret;
        this.key = key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }
}
