package ZaldaRia;

/** XTEA core: 128-bit key, 8-byte block; a negative round count decrypts. */
final class XteaCore {
    private XteaCore() {
    }

    static void unpackKey(byte[] key, int[] k) {
        for (int i = 0; i < 4; i++) {
            k[i] = readInt(key, i * 4);
        }
    }

    /**
     * A positive count encrypts for that many rounds. Zero or a negative count decrypts for
     * -rounds rounds, so zero leaves the block unchanged. All sums wrap modulo 2^32.
     */
    static void processBlock(byte[] block, int[] k, int rounds, int delta) {
        int v0 = readInt(block, 0);
        int v1 = readInt(block, 4);
        if (rounds > 0) {
            int sum = 0;
            for (int i = 0; i < rounds; i++) {
                v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
                sum += delta;
                v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
            }
        } else {
            // Decryption starts from the sum that encryption ends with and walks it back. For 32
            // rounds that is delta * 32, wrapped to 32 bits.
            int sum = delta * -rounds;
            for (int i = 0; i < -rounds; i++) {
                v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
                sum -= delta;
                v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
            }
        }
        writeInt(block, 0, v0);
        writeInt(block, 4, v1);
    }

    /**
     * Big-endian: the bytes 01 02 03 04 read as 0x01020304.
     */
    private static int readInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
