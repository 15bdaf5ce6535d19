/*
 * Decrypts 8-byte blocks with Blowfish: the constructor expands the key once into an 18-word
 * subkey array and four 256-entry S-boxes, and processBlock runs the cipher on the inherited
 * buffer for each block.
 */
package ZaldaRia;

class BlowfishDecryptor extends CipherEngine
{
	private int[] encKey;
	private int[] sbox0;
	private int[] sbox1;
	private int[] sbox2;
	private int[] sbox3;
	
	BlowfishDecryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode)
	{
		super(iv, 8, 8, cipherMode, paddingMode);
		encKey = new int[18];
		sbox0 = new int[256];
		sbox1 = new int[256];
		sbox2 = new int[256];
		sbox3 = new int[256];
		BlowfishCore.expandKey(key, encKey, sbox0, sbox1, sbox2, sbox3);
		// The key schedule is complete at this point, so both readiness flags are set before any
		// block is processed.
		keyReady = true;
		cipherReady = true;
	}
	
	@Override
	protected void processBlock()
	    throws Exception
	{
		// feedback modes 3 and 4 run the forward cipher for decryption too
		if(cipherMode == 4 || cipherMode == 3)
			BlowfishCore.encryptBlock(buffer, encKey, sbox0, sbox1, sbox2, sbox3);
		else
			BlowfishCore.decryptBlock(buffer, encKey, sbox0, sbox1, sbox2, sbox3);
	}

}
