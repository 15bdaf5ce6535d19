package ZaldaRia;

/** RC2 encryptor engine, the counterpart of SymmetricKeyCipher. */
class BlockEncryptor extends BlockCipherMode {
    private int[] keySchedule;

    BlockEncryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode) {
        super(iv, 8, 8, cipherMode, paddingMode);
        keySchedule = CipherKeyUtil.createKeySchedule(key);
        keyReady = true;
        cipherReady = true;
    }

    @Override
    protected void processBlock() throws Exception {
        CipherKeyUtil.processForward(buffer, keySchedule);
    }
}
