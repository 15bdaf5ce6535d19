package ZaldaRia;

/**
 * The Blowfish cipher algorithm
 */

public class BlowfishAlgorithm
	extends SymmetricCipher
{
	public
	BlowfishAlgorithm()
	{
		this.legalKeySizes = new KeySizes[] {
			new KeySizes(1, 448, 1)
		};
		this.legalBlockSizes = new KeySizes[] {
			new KeySizes(64, 64, 0)
		};		
		// The block and feedback sizes are both 64 bits, so generateIv makes 8 bytes.
		this.feedbackSize = blockSize = 64;
		// The default key is 128 bits, so generateKey makes 16 bytes. Legal keys are any bit
		// length from 1 to 448.
		keySize = 128;
		// The mode and padding codes are the same as AesAlgorithm's defaults.
		cipherMode = paddingMode = 1;			
	}

	@Override
	public ByteTransform
	createEncryptor(byte[] key, byte[] iv)
		throws AppException
	{
		return new BlowfishEncryptor(key, iv, this.cipherMode, this.paddingMode);
	}
	
	@Override
	public ByteTransform
	createDecryptor(byte[] key, byte[] iv)
		throws AppException
	{
		return new BlowfishDecryptor(key, iv, this.cipherMode, this.paddingMode);
	}
	
	/**
	 * Sets a random key of the current key size.
	 * @throws AppException
	 */		
	@Override
	public void
	generateKey()
		throws AppException
	{
		setKey(RandomBytes.generate(keySize / 8));
		return;
	}
	
	/**
	 * Sets a random IV of the current block size.
	 * @throws AppException
	 */			
	@Override
	public void
	generateIv()
		throws AppException
	{
		setIv(RandomBytes.generate(blockSize / 8));
		return;
	}
	
	/**
	 * Sets the key.
	 * @throws AppException
	 */	
	@Override
	public void
	setKey(byte[] key)
		throws AppException
	{
		super.setKey(key);	
	}
}
