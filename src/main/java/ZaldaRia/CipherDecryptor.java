package ZaldaRia;

/** XTEA decryptor, the counterpart of CipherEncryptor. */
class CipherDecryptor extends CipherEngine {
    private int[] key = new int[4];
    private int rounds;

    CipherDecryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode, int rounds) {
        super(iv, 8, 8, cipherMode, paddingMode);
        CipherUtils.unpackKey(key, this.key);
        this.rounds = rounds;
        keyReady = true;
        cipherReady = true;
    }

    @Override
    protected void processBlock() throws Exception {
        if (cipherMode == 4 || cipherMode == 3) {
            CipherUtils.processBlock(buffer, key, rounds, CipherEncryptor.DELTA);
        } else {
            CipherUtils.processBlock(buffer, key, -rounds, CipherEncryptor.DELTA);
        }
    }
}
