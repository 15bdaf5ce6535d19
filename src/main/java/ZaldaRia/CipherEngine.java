/*
 * Decrypting side of the block-cipher modes: doFinal checks bounds, handles streaming ciphers and
 * mode 5 (CTS) early, dispatches the rest through processMode and strips padding last. Each block
 * passes through the inherited buffer, which processBlock transforms in place, and decryptCbc
 * advances iv, so chaining state carries over between calls.
 */
package ZaldaRia;

/** Base of the decrypting block-cipher engines: CBC decryption, the CFB modes, CTS and removal of the padding. */
abstract class CipherEngine extends BlockCipherMode {

    protected CipherEngine(byte[] iv, int inputBlockSize, int outputBlockSize, int cipherMode, int paddingMode) {
        super(iv, inputBlockSize, outputBlockSize, cipherMode, paddingMode);
    }

    @Override
    protected boolean decrypting() {
        return true;
    }

    /**
     * Mode 1 goes to CBC, and 3 and 4 go to the CFB decryptors; any other value falls to
     * encryptBlocks.
     */
    @Override
    protected void processMode(byte[] input, int iOff, int len, byte[] output, int oOff) throws Exception {
        switch (cipherMode) {
            case 1:
                decryptCbc(input, iOff, len, output, oOff);
                break;
            case 3:
                decryptCfb8(input, iOff, len, output, oOff);
                break;
            case 4:
                decryptCfb(input, iOff, len, output, oOff);
                break;
            default:
                encryptBlocks(input, iOff, len, output, oOff);
        }
    }

    /** Decrypts the data in CBC mode. */
    protected void decryptCbc(byte[] input, int iOff, int len, byte[] output, int oOff) throws Exception {
        // Requires len to be a multiple of blockSize; the ciphertext block is saved first because
        // it becomes the next iv and would be lost if output overlaps input.
        byte[] cipherText = new byte[blockSize];
        while (len > 0) {
            System.arraycopy(input, iOff, cipherText, 0, blockSize);
            System.arraycopy(cipherText, 0, buffer, 0, blockSize);
            processBlock();
            for (int i = 0; i < blockSize; i++) {
                output[oOff + i] = (byte) (buffer[i] ^ iv[i]);
            }
            System.arraycopy(cipherText, 0, iv, 0, blockSize);
            iOff += blockSize;
            oOff += blockSize;
            len -= blockSize;
        }
    }

    /** Reverses ctsEncrypt: the last full block holds C(n), followed by the leading part of C(n-1). */
    protected byte[] ctsDecrypt(byte[] input, int iOff, int len) throws Exception {
        if (len <= blockSize) {
            throw new Exception("CTS require the plaintext to be longer than one block.");
        }
        // Splits off the last two blocks: with blockSize 16 and len 37, tail is 21, head 16 and
        // rest 5; with len 32, tail is 32, head 0 and rest 16.
        int tail = len % blockSize == 0 ? 2 * blockSize : blockSize + len % blockSize;
        int head = len - tail;
        int rest = tail - blockSize;
        byte[] output = new byte[len];
        // Decrypting head first leaves iv at its last ciphertext block, which the rebuilt C(n-1)
        // chains from below.
        decryptCbc(input, iOff, head, output, 0);

        System.arraycopy(input, iOff + head, buffer, 0, blockSize);
        processBlock();
        byte[] previous = new byte[blockSize];
        System.arraycopy(input, iOff + head + blockSize, previous, 0, rest);
        // Fills the stolen end of C(n-1) with the trailing bytes of the decrypted C(n), rebuilding
        // the full block.
        System.arraycopy(buffer, rest, previous, rest, blockSize - rest);
        for (int i = 0; i < rest; i++) {
            output[head + blockSize + i] = (byte) (buffer[i] ^ previous[i]);
        }
        decryptCbc(previous, 0, blockSize, output, head);
        return output;
    }

    @Override
    public byte[] doFinal(byte[] input, int iOff, int len) throws Exception {
        if (iOff + len > input.length) {
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        }
        if (streaming) {
            byte[] output = new byte[len];
            processSingleBlock(input, iOff, len, output, 0);
            return output;
        }
        if (cipherMode == 5) {
            return ctsDecrypt(input, iOff, len);
        }
        boolean feedback = cipherMode == 3 || cipherMode == 4;
        // The CFB modes take any length; other modes must be whole blocks.
        if (!feedback && len % blockSize != 0) {
            throw new Exception("Length of the data to decrypt is invalid.");
        }
        byte[] output = new byte[len];
        processMode(input, iOff, len, output, 0);
        // A zero length returns here, before output[len - 1] would be read.
        if (feedback || paddingMode == 1 || paddingMode == 3 || len == 0) {
            return output;
        }
        // The last byte is the pad count: with blockSize 16 a final 0x04 drops four bytes, and
        // paddingMode 2 also requires all four to be 0x04.
        int padLen = output[len - 1] & 0xff;
        if (padLen == 0 || padLen > blockSize) {
            throw new Exception("Padding is invalid and cannot be removed.");
        }
        for (int i = len - padLen; paddingMode == 2 && i < len; i++) {
            if (output[i] != (byte) padLen) {
                throw new Exception("Padding is invalid and cannot be removed.");
            }
        }
        byte[] result = new byte[len - padLen];
        System.arraycopy(output, 0, result, 0, result.length);
        return result;
    }
}
