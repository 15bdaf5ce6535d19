/*
 * RC2 block transform over the cipher engine base: the constructor builds the key schedule from
 * the key, and processBlock transforms the inherited buffer in place.
 */
package ZaldaRia;

class Rc2Decryptor extends CipherEngine
{
    private int[] keySchedule;

    Rc2Decryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode)
    {
        super(iv, 8, 8, cipherMode, paddingMode);

        if (cipherMode == 4 || cipherMode == 3)
            keySchedule = Rc2Core.createKeySchedule(key);
        else
            keySchedule = Rc2Core.createKeySchedule(key);

        keyReady = true;
        cipherReady = true;
    }

    /**
     * Performs an in-place symmetric encryption or decryption block transformation.
     */
    @Override
    protected void processBlock() throws Exception
    {
        // Cipher modes 3 and 4 run the forward RC2 transform even in this class; every other mode
        // runs the inverse one.
        if (cipherMode == 4 || cipherMode == 3)
        {
            Rc2Core.encryptBlock(buffer, keySchedule);
        }
        else
        {
            Rc2Core.decryptBlock(buffer, keySchedule);
        }
    }
}
