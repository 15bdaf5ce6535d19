package ZaldaRia;

/** Finished-message labels of SSL 3.0 and TLS, and byte helpers of the TLS key math. */
final class TlsConstants {
    static final byte[] SSL3_CLIENT_LABEL = { 0x43, 0x4C, 0x4E, 0x54 };
    static final byte[] SSL3_SERVER_LABEL = { 0x53, 0x52, 0x56, 0x52 };
    static final byte[] TLS_CLIENT_LABEL = StringUtils.toBytes("client finished");
    static final byte[] TLS_SERVER_LABEL = StringUtils.toBytes("server finished");

    private TlsConstants() {
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
