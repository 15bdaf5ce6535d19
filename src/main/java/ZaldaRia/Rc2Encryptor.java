package ZaldaRia;

/** RC2 encryptor engine, the counterpart of Rc2Decryptor. */
class Rc2Encryptor extends BlockCipherMode {
    private int[] keySchedule;

    Rc2Encryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode) {
        super(iv, 8, 8, cipherMode, paddingMode);
        keySchedule = Rc2Core.createKeySchedule(key);
        keyReady = true;
        cipherReady = true;
    }

    @Override
    protected void processBlock() throws Exception {
        Rc2Core.encryptBlock(buffer, keySchedule);
    }
}
