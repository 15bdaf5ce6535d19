package ZaldaRia;

public class AesCipherSpec extends CipherSpec {

    private int tagLength = 0;

    public AesCipherSpec() {
        legalKeySizes = new KeySizes[] { new KeySizes(128, 128, 0) };
        legalNonceSizes = new KeySizes[] { new KeySizes(64, 64, 0) };
        tagLength = 64;
        blockSize = 64;
        nonceSize = 64;
        keySize = 128;
        mode = 1;
        padding = 1;
    }

    /**
     * <summary>
     * Generates a secure key of the correct length
     * </summary>
     * <exception cref="ValueException">If there is an error generating the key.</exception>
     */
    @Override
    public void generateKey() throws ValueException {
        setKey(CryptoRandom.nextBytes(keySize / 8));
    }

    /**
     * <summary>
     * Generates a secure nonce of the correct length
     * </summary>
     * <exception cref="ValueException">If there is an error generating the nonce.</exception>
     */
    @Override
    public void generateNonce() throws ValueException {
        setNonce(CryptoRandom.nextBytes(nonceSize / 8));
    }

    @Override
    public BlockTransform createEncryptor(byte[] key, byte[] nonce) throws ValueException {
        return new CipherEncryptor(key, nonce, mode, padding, tagLength);
    }

    @Override
    public BlockTransform createDecryptor(byte[] key, byte[] nonce) throws ValueException {
        return new CipherDecryptor(key, nonce, mode, padding, tagLength);
    }
}
