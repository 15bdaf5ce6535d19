package ZaldaRia;

import java.util.Arrays;

/** DES core for the 8-byte-block engine: the 8 key bytes at an offset, one block at a time through the JDK. */
final class DesCore {
    private DesCore() {
    }

    static void expandKey(byte[] key, int offset, int[] keySchedule) {
        // Only the 8 bytes from offset form the key; copyOfRange zero-pads past the array end.
        JceBlock.init(keySchedule, "DES", Arrays.copyOfRange(key, offset, offset + 8), null);
    }

    static void encryptBlock(byte[] block, int[] keySchedule) {
        JceBlock.run(keySchedule, block, true);
    }

    static void decryptBlock(byte[] block, int[] keySchedule) {
        JceBlock.run(keySchedule, block, false);
    }
}
