package ZaldaRia;

import javax.crypto.spec.RC2ParameterSpec;

/** RC2 core (effective key bits = key bits): key schedule and one 8-byte block, done by the JDK's RC2. */
final class Rc2Core {
    private Rc2Core() {
    }

    static int[] createKeySchedule(byte[] key) {
        int[] keySchedule = new int[64];
        JceBlock.init(keySchedule, "RC2", key, new RC2ParameterSpec(key.length * 8));
        return keySchedule;
    }

    static void encryptBlock(byte[] block, int[] keySchedule) {
        JceBlock.run(keySchedule, block, true);
    }

    static void decryptBlock(byte[] block, int[] keySchedule) {
        JceBlock.run(keySchedule, block, false);
    }
}
