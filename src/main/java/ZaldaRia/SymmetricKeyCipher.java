package ZaldaRia;

class SymmetricKeyCipher extends CipherEngine
{
    private int[] keySchedule;

    SymmetricKeyCipher(byte[] key, byte[] initialValue, int direction, int mode)
    {
        super(initialValue, 8, 8, direction, mode);

        if (cipherMode == 4 || cipherMode == 3)
            keySchedule = CipherKeyUtil.createKeySchedule(key);
        else
            keySchedule = CipherKeyUtil.createKeySchedule(key);

        keyReady = true;
        cipherReady = true;
    }

    /**
     * Performs an in-place symmetric encryption or decryption block transformation.
     */
    @Override
    protected void processBlock() throws Exception
    {
        if (cipherMode == 4 || cipherMode == 3)
        {
            CipherKeyUtil.processForward(buffer, keySchedule);
        }
        else
        {
            CipherKeyUtil.processBlock(buffer, keySchedule);
        }
    }
}
