package ZaldaRia;

public class Xtea64Algorithm extends SymmetricCipher {

    private int rounds = 0;

    public Xtea64Algorithm() {
        legalKeySizes = new KeySizes[] { new KeySizes(128, 128, 0) };
        legalBlockSizes = new KeySizes[] { new KeySizes(64, 64, 0) };
        // This class runs 64 rounds, where XteaAlgorithm passes 32. The encryptor and decryptor
        // both take this count, so a block only decrypts with the same value.
        rounds = 64;
        blockSize = 64;
        feedbackSize = 64;
        keySize = 128;
        cipherMode = 1;
        paddingMode = 1;
    }

    /**
     * <summary>
     * Generates a secure key of the correct length
     * </summary>
     * <exception cref="ValueException">If there is an error generating the key.</exception>
     */
    @Override
    public void generateKey() throws AppException {
        setKey(RandomBytes.generate(keySize / 8));
    }

    /**
     * <summary>
     * Generates a secure nonce of the correct length
     * </summary>
     * <exception cref="ValueException">If there is an error generating the nonce.</exception>
     */
    @Override
    public void generateIv() throws AppException {
        // The IV is one feedback block: 64 bits gives 8 random bytes.
        setIv(RandomBytes.generate(feedbackSize / 8));
    }

    @Override
    public ByteTransform createEncryptor(byte[] key, byte[] nonce) throws AppException {
        return new XteaEncryptor(key, nonce, cipherMode, paddingMode, rounds);
    }

    @Override
    public ByteTransform createDecryptor(byte[] key, byte[] nonce) throws AppException {
        return new XteaDecryptor(key, nonce, cipherMode, paddingMode, rounds);
    }
}
