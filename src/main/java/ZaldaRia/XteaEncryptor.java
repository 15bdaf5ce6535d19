package ZaldaRia;

/** XTEA encryptor with the standard delta and a given round count. */
class XteaEncryptor extends KeyedBlockCipher {
    /**
     * XteaDecryptor shares this constant, so both sides derive the same round sums.
     */
    static final int DELTA = 0x9E3779B9;

    XteaEncryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode, int rounds) {
        super(key, iv, cipherMode, paddingMode, rounds, DELTA);
    }
}
