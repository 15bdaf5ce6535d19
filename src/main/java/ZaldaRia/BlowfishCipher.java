package ZaldaRia;

class BlowfishCipher extends BlockCipher
{
    private int[] pArray = new int[18];
    private int[] sBox1 = new int[256];
    private int[] sBox2 = new int[256];
    private int[] sBox3 = new int[256];
    private int[] sBox4 = new int[256];

    BlowfishCipher( byte[] key, byte[] iv, int direction, int mode)
    {
        super(iv, 8, 8, direction, mode);

        BlowfishUtil.initKey(key, pArray, sBox1, sBox2, sBox3, sBox4);
        canEncrypt = true;
        canDecrypt = true;
    }

    @Override
    protected void transform() throws Exception
    {
        BlowfishUtil.processBlock(block, pArray, sBox1, sBox2, sBox3, sBox4 );
    }
}
