package ZaldaRia;

/**
 * Params for BLOWFISH Cipher agorithm
 */

public class BlockCipherParams
	extends SymmetricAlgorithmBase
{
	public
	BlockCipherParams()
	{
		this.legalKeySizes = new KeySizes[] {
			new KeySizes(1, 448, 1)
		};
		this.legalBlockSizes = new KeySizes[] {
			new KeySizes(64, 64, 0)
		};		
		this.feedbackSize = blockSize = 64;
		keySize = 128;
		mode = padding = 1;			
	}

	@Override
	public ByteTransform
	createEncryptor(byte[] IV, byte[] Key)
		throws CryptoException
	{
		return new BlowfishEncryptor(IV, Key, this.mode, this.padding);
	}
	
	@Override
	public ByteTransform
	createDecryptor(byte[] IV, byte[] Key)
		throws CryptoException
	{
		return new BlowfishCipher(IV, Key, this.mode, this.padding);
	}
	
	/**
	 * Sets a random key of the current key size.
	 * @throws CryptoException
	 */		
	@Override
	public void
	initKeySize()
		throws CryptoException
	{
		setKey(RandomBytes.generate(keySize / 8));
		return;
	}
	
	/**
	 * Sets a random IV of the current block size.
	 * @throws CryptoException
	 */			
	@Override
	public void
	initBlockSize()
		throws CryptoException
	{
		setIV(RandomBytes.generate(blockSize / 8));
		return;
	}
	
	/**
	 * Sets the key.
	 * @throws CryptoException
	 */	
	@Override
	public void
	setKey(byte[] key)
		throws CryptoException
	{
		super.setKey(key);	
	}
}
