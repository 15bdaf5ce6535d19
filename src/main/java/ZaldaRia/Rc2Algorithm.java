package ZaldaRia;

// Block cipher with variable length key
public class Rc2Algorithm extends SymmetricCipher {

    public Rc2Algorithm() {
        //
        // Sizes are actual key lengths in bits
        // Minimum key length : 40 bits
        // Maximum key length : 128 bits
        // Step size : 8 bits
        //
        legalKeySizes = new KeySizes[] {
                new KeySizes(40, 128, 8)
        };

        //=== Support 64-bit blocks only ===
        legalBlockSizes = new KeySizes[] { new KeySizes(64, 64, 0) };
        blockSize = 64; // Default block size is 64 bits (also min and max)

        //=== Default configuration ===
        feedbackSize = 64; // Generated IVs are 64 bits long
        keySize = 128; // Generated keys are 128 bits long
        cipherMode = 1;
        paddingMode = 1;
    }

    @Override
    public ByteTransform createEncryptor(byte[] keyBytes, byte[] ivBytes)
            throws AppException {

        return new Rc2Encryptor(keyBytes, ivBytes, cipherMode, paddingMode);
    }

    @Override
    public ByteTransform createDecryptor(byte[] keyBytes, byte[] ivBytes)
            throws AppException {

        return new Rc2Decryptor(keyBytes, ivBytes, cipherMode, paddingMode);
    }

    @Override
    public void generateKey() throws AppException {
        setKey(RandomBytes.generate(keySize / 8));
    }

    @Override
    public void generateIv() throws AppException {
        setIv(RandomBytes.generate(feedbackSize / 8));
    }

    @Override
    public void setKey(byte[] keyBytes) throws AppException {
        super.setKey(keyBytes);
    }
}
