package ZaldaRia;

/** XTEA decryptor, the counterpart of XteaEncryptor. */
class XteaDecryptor extends CipherEngine {
    private int[] key = new int[4];
    private int rounds;

    XteaDecryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode, int rounds) {
        super(iv, 8, 8, cipherMode, paddingMode);
        XteaCore.unpackKey(key, this.key);
        this.rounds = rounds;
        keyReady = true;
        cipherReady = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // In modes 3 and 4 the block function runs forward even when decrypting. Every other mode
        // runs it backward with the negated count.
        if (cipherMode == 4 || cipherMode == 3) {
            XteaCore.processBlock(buffer, key, rounds, XteaEncryptor.DELTA);
        } else {
            XteaCore.processBlock(buffer, key, -rounds, XteaEncryptor.DELTA);
        }
    }
}
