/*
 * Block cipher mode with 8-byte blocks that delegates each block to XteaCore, using a four-int key
 * unpacked from the key bytes plus the round count and delta given at construction.
 */
package ZaldaRia;

class KeyedBlockCipher extends BlockCipherMode
{
  private int[] key = new int[4];
  private int rounds = 32;
  private int deltaVal = 0;

  KeyedBlockCipher(byte[] pKey, byte[] pIv, int pCipherMode, int pPaddingMode, int pRounds, int pDeltaVal)
  {
    super(pIv,8,8,pCipherMode,pPaddingMode);

    XteaCore.unpackKey(pKey,key);

    rounds = pRounds;
    deltaVal = pDeltaVal;

    keyReady = true;
    cipherReady = true;
  }

  @Override
  protected void processBlock() throws Exception
  {
    XteaCore.processBlock(buffer,key,rounds,deltaVal);
  }
}
