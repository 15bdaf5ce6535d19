/*
 * Base of the symmetric ciphers: subclasses make keys, IVs and the encrypting or decrypting
 * ByteTransforms, while this class keeps the shared sizes, mode, padding, key and IV.
 */
package ZaldaRia;

/** Base of the symmetric algorithm descriptors: legal sizes, key, IV, mode and padding, and the transform factory. */
public abstract class SymmetricCipher {
    protected KeySizes[] legalKeySizes;
    protected KeySizes[] legalBlockSizes;
    protected int blockSize;
    protected int feedbackSize;
    protected int keySize;
    protected int cipherMode;
    protected int paddingMode;
    protected byte[] key;
    protected byte[] iv;

    public abstract void generateKey() throws AppException;

    public abstract void generateIv() throws AppException;

    public abstract ByteTransform createEncryptor(byte[] key, byte[] iv) throws AppException;

    public abstract ByteTransform createDecryptor(byte[] key, byte[] iv) throws AppException;

    public void setKey(byte[] key) throws AppException {
        if (key == null) throw new AppException(280, "Key cannot be null.");
        // The clone means later changes to the caller's array leave the stored key alone; keySize
        // is in bits, so a 16-byte key gives 128.
        this.key = key.clone();
        this.keySize = key.length * 8;
    }

    public void setIv(byte[] iv) throws AppException {
        // A null IV is refused with code 280, the same code as a null key.
        if (iv == null) throw new AppException(280, "IV cannot be null.");
        this.iv = iv.clone();
    }
}
