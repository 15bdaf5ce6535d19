/*
 * Blowfish encryption over the block-cipher base: the constructor expands the key once into an
 * 18-entry P-array and four 256-entry S-boxes, and each block is then encrypted in place in the
 * inherited buffer using those tables.
 */
package ZaldaRia;

class BlowfishEncryptor extends BlockCipherMode
{
    private int[] pArray = new int[18];
    private int[] sBox1 = new int[256];
    private int[] sBox2 = new int[256];
    private int[] sBox3 = new int[256];
    private int[] sBox4 = new int[256];

    BlowfishEncryptor( byte[] key, byte[] iv, int cipherMode, int paddingMode)
    {
        super(iv, 8, 8, cipherMode, paddingMode);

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
