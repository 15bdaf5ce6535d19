package ZaldaRia;

/** Blowfish core: the key schedule and one 8-byte block, done by the JDK's Blowfish. */
final class BlowfishCore {
    private BlowfishCore() {
    }

    static void expandKey(byte[] key, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        JceBlock.init(p, "Blowfish", key, null);
    }

    static void encryptBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        JceBlock.run(p, block, true);
    }

    static void decryptBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        JceBlock.run(p, block, false);
    }
}
