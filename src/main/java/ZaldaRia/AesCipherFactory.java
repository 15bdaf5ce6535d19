package ZaldaRia;

public class AesCipherFactory extends AbstractCipherFactory {
    public AesCipherFactory() {
        this.keySizes = new SizeRange[] { new SizeRange(128, 256, 64) };
        this.blockSizes = new SizeRange[] { new SizeRange(128, 128, 0) };
        this.blockSize = 128;
        this.ivSize = 128;
        this.keySize = 256;
        this.rounds = 1;
        this.chunkSize = 1;
    }
    
    @Override
    public void generateKey() throws CryptoException {
        this.setKey(RandomBytes.generate(this.keySize / 8));
    }
    
    @Override
    public void generateIv() throws CryptoException {
        this.setIv(RandomBytes.generate(this.ivSize / 8));
    }
    
    @Override
    public ByteTransform createEncryptor(final byte[] key, final byte[] iv) throws CryptoException {
        return new EncryptTransform(key, iv, this.rounds, this.chunkSize);
    }
    
    @Override
    public ByteTransform createDecryptor(final byte[] key, final byte[] iv) throws CryptoException {
        return new DecryptTransform(key, iv, this.rounds, this.chunkSize);
    }
}
