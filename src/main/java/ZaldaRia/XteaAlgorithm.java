/*
 * XTEA cipher settings: a fixed 128-bit key, 64-bit blocks and feedback, and cipher and padding
 * modes of 1. It generates random keys and IVs of the right length and creates matching encryptors
 * and decryptors.
 */
package ZaldaRia;

public class XteaAlgorithm extends SymmetricCipher {
    public XteaAlgorithm() {
        legalKeySizes = new KeySizes[] { new KeySizes(128, 128, 0) };
        legalBlockSizes = new KeySizes[] { new KeySizes(64, 2147483615, 32) };
        blockSize = 64;
        feedbackSize = 64;
        keySize = 128;
        cipherMode = 1;
        paddingMode = 1;
    }

    @Override
    public void generateKey() throws AppException {
        // 128 bits / 8 gives a 16-byte key, and the IV below is 64 / 8 = 8 bytes.
        setKey(RandomBytes.generate(keySize / 8));
    }

    @Override
    public void generateIv() throws AppException {
        setIv(RandomBytes.generate(feedbackSize / 8));
    }

    @Override
    public ByteTransform createEncryptor(byte[] key, byte[] iv) throws AppException {
        return new XteaEncryptor(key, iv, cipherMode, paddingMode, 32);
    }

    @Override
    public ByteTransform createDecryptor(byte[] key, byte[] iv) throws AppException {
        return new XteaDecryptor(key, iv, cipherMode, paddingMode, 32);
    }
}
