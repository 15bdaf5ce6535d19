/*
 * Configures an AES cipher on the shared symmetric-cipher base. It declares legal key sizes of
 * 128, 192 and 256 bits and a fixed 128-bit block, and defaults to a 256-bit key. Key and IV are
 * filled with random bytes, and the encryptor and decryptor it builds receive the current mode and
 * padding settings.
 */
package ZaldaRia;

public class AesAlgorithm extends SymmetricCipher {
    public AesAlgorithm() {
        this.legalKeySizes = new KeySizes[] { new KeySizes(128, 256, 64) };
        this.legalBlockSizes = new KeySizes[] { new KeySizes(128, 128, 0) };
        this.blockSize = 128;
        this.feedbackSize = 128;
        this.keySize = 256;
        this.cipherMode = 1;
        this.paddingMode = 1;
    }
    
    @Override
    public void generateKey() throws AppException {
        // With the default 256-bit key size this asks for 32 random bytes.
        this.setKey(RandomBytes.generate(this.keySize / 8));
    }
    
    @Override
    public void generateIv() throws AppException {
        // The IV length follows the feedback size, so the default 128 bits gives 16 bytes.
        this.setIv(RandomBytes.generate(this.feedbackSize / 8));
    }
    
    @Override
    public ByteTransform createEncryptor(final byte[] key, final byte[] iv) throws AppException {
        return new EncryptTransform(key, iv, this.cipherMode, this.paddingMode);
    }
    
    @Override
    public ByteTransform createDecryptor(final byte[] key, final byte[] iv) throws AppException {
        return new AesDecryptor(key, iv, this.cipherMode, this.paddingMode);
    }
}
