package ZaldaRia;

class BlowfishCipher extends BlockCipherMode
{
    private int[] pArray = new int[18];
    private int[] sBox1 = new int[256];
    private int[] sBox2 = new int[256];
    private int[] sBox3 = new int[256];
    private int[] sBox4 = new int[256];

    BlowfishCipher( byte[] key, byte[] iv, int direction, int mode)
    {
        super(iv, 8, 8, direction, mode);

        BlowfishCore.expandKey(key, pArray, sBox1, sBox2, sBox3, sBox4);
        keyReady = true;
        cipherReady = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        BlowfishCore.encryptBlock(buffer, pArray, sBox1, sBox2, sBox3, sBox4 );
    }
}
