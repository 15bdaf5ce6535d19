package ZaldaRia;

public class BlockCipherSpec128 extends SymmetricAlgorithm {
    public BlockCipherSpec128() {
        legalKeySizes = new KeySizes[] { new KeySizes(128, 128, 0) };
        legalBlockSizes = new KeySizes[] { new KeySizes(64, 2147483615, 32) };
        blockSize = 64;
        ivSize = 64;
        keySize = 128;
        cipherMode = 1;
        paddingMode = 1;
    }

    @Override
    public void generateKey() throws ValueException {
        setKey(RandomBytes.next(keySize / 8));
    }

    @Override
    public void generateIv() throws ValueException {
        setIv(RandomBytes.next(ivSize / 8));
    }

    @Override
    public BlockTransform createEncryptor(byte[] key, byte[] iv) throws ValueException {
        return new BlockEncryptor(key, iv, cipherMode, paddingMode);
    }

    @Override
    public BlockTransform createDecryptor(byte[] key, byte[] iv) throws ValueException {
        return new BlockDecryptor(key, iv, cipherMode, paddingMode);
    }
}
