/*
 * AES encryption engine plugged into BlockCipherMode. The key is expanded once in the constructor,
 * and each 16-byte block is then encrypted in place in the mode's buffer using the stored schedule
 * and round count.
 */
package ZaldaRia;

/** AES encryptor engine: the encryption key schedule of AesCipher, 16-byte blocks. */
class EncryptTransform extends BlockCipherMode {
    private int[] keySchedule = new int[64];
    private int rounds;

    EncryptTransform(byte[] key, byte[] iv, int cipherMode, int paddingMode) {
        super(iv, 16, 16, cipherMode, paddingMode);
        // expandKey fills keySchedule and returns the number of rounds; the second array is
        // created for the call and not kept.
        rounds = AesCipher.expandKey(key, keySchedule, new int[64]);
        keyReady = true;
        cipherReady = true;
    }

    @Override
    protected void processBlock() throws Exception {
        AesCipher.encryptBlock(buffer, keySchedule, rounds);
    }
}
