package ZaldaRia;

/** XTEA encryptor with the standard delta and a given round count. */
class CipherEncryptor extends KeyedBlockCipher {
    static final int DELTA = 0x9E3779B9;

    CipherEncryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode, int rounds) {
        super(key, iv, cipherMode, paddingMode, rounds, DELTA);
    }
}
