/*
 * Holds the chaining state shared by the block-cipher engines and buffers streamed input so the
 * subclass sees whole blocks. transformBlock carries partial blocks in pending between calls and
 * hands complete ones to processMode; transformFinalBlock joins the carried bytes with the last
 * input, passes them to the subclass's doFinal, then restores the starting IV so the next message
 * begins afresh. Subclasses supply the block primitive, the per-mode routines and doFinal.
 */
package ZaldaRia;

/** Base of the block-cipher engines: IV, mode (1 CBC, 2 ECB, 3 CFB8, 4 CFB, 5 CTS) and padding, fed block by block. */
abstract class BaseBlockCipher implements ByteTransform {
    protected byte[] iv;
    protected byte[] buffer;
    protected int blockSize;
    protected int cipherMode;
    protected int paddingMode;
    protected int dataLength;
    protected byte[] ctsBuffer;
    protected boolean streaming;
    protected boolean keyReady;
    protected boolean cipherReady;
    /**
     * Input bytes held back by transformBlock until more data or the final call arrives.
     */
    private byte[] pending = new byte[0];
    private byte[] startIv;

    protected BaseBlockCipher(byte[] iv, int inputBlockSize, int outputBlockSize, int cipherMode, int paddingMode) {
        this.blockSize = inputBlockSize;
        // The IV is cut or zero-filled to the block size; the snapshot in startIv is what the IV
        // is reset to after each final block.
        this.iv = new byte[inputBlockSize];
        if (iv != null) System.arraycopy(iv, 0, this.iv, 0, Math.min(iv.length, inputBlockSize));
        this.startIv = this.iv.clone();
        this.buffer = new byte[inputBlockSize];
        this.cipherMode = cipherMode;
        this.paddingMode = paddingMode;
    }

    protected abstract void processBlock() throws Exception;

    protected abstract void encryptBlocks(byte[] input, int iOff, int len, byte[] output, int oOff) throws Exception;

    protected abstract void encryptCbc(byte[] input, int iOff, int len, byte[] output, int oOff) throws Exception;

    protected abstract void decryptCfb(byte[] input, int iOff, int len, byte[] output, int oOff) throws Exception;

    protected abstract void decryptCfb8(byte[] input, int iOff, int len, byte[] output, int oOff) throws Exception;

    protected abstract void encryptCfb(byte[] input, int iOff, int len, byte[] output, int oOff) throws Exception;

    protected abstract void processSingleBlock(byte[] input, int iOff, int len, byte[] output, int oOff) throws Exception;

    public abstract byte[] doFinal(byte[] input, int iOff, int len) throws Exception;

    /** True for the decrypting engines. */
    protected boolean decrypting() {
        return false;
    }

    /** Runs the encrypting side of the mode over whole blocks (any length for the CFB modes). */
    protected void processMode(byte[] input, int iOff, int len, byte[] output, int oOff) throws Exception {
        switch (cipherMode) {
            case 1:
                encryptCbc(input, iOff, len, output, oOff);
                break;
            case 3:
                encryptCfb8(input, iOff, len, output, oOff);
                break;
            case 4:
                encryptCfb(input, iOff, len, output, oOff);
                break;
            default:
                encryptBlocks(input, iOff, len, output, oOff);
        }
    }

    /** Encrypts in CFB mode with an 8-bit feedback. */
    protected void encryptCfb8(byte[] input, int iOff, int len, byte[] output, int oOff) throws Exception {
        System.arraycopy(iv, 0, buffer, 0, blockSize);
        byte[] register = new byte[blockSize];
        while (len-- > 0) {
            // processBlock works on buffer in place, and its first byte then serves as the
            // keystream byte. register keeps the bytes from before the block so the shift register
            // can move one byte left and take the new cipher byte; the end state goes back into iv
            // so a later call continues the chain.
            System.arraycopy(buffer, 0, register, 0, blockSize);
            processBlock();
            byte c = (byte) (buffer[0] ^ input[iOff++]);
            output[oOff++] = c;
            System.arraycopy(register, 1, buffer, 0, blockSize - 1);
            buffer[blockSize - 1] = c;
        }
        System.arraycopy(buffer, 0, iv, 0, blockSize);
    }

    /** Cipher text stealing: CBC-encrypts all but the last two (partial) blocks, which stay in ctsBuffer. */
    protected int processPadded(byte[] input, int iOff, int len, byte[] output, int oOff) throws Exception {
        // Example with 16-byte blocks: 40 bytes give tail 24 and head 16; 32 bytes give tail 32
        // and head 0; 10 bytes give tail 10, so input under two blocks is all left for the final
        // step.
        int tail = Math.min(len, len % blockSize == 0 ? 2 * blockSize : blockSize + len % blockSize);
        int head = len - tail;
        encryptCbc(input, iOff, head, output, oOff);
        ctsBuffer = new byte[2 * blockSize];
        System.arraycopy(input, iOff + head, ctsBuffer, 0, tail);
        dataLength = tail;
        return head;
    }

    /** Transforms the whole blocks of the input so far; the rest (and a decryptor's last padded block) waits for the final call. */
    @Override
    public int transformBlock(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
        byte[] data = new byte[pending.length + count];
        System.arraycopy(pending, 0, data, 0, pending.length);
        System.arraycopy(input, offset, data, pending.length, count);
        // Example with 16-byte blocks: nothing pending and 40 new bytes send 32 through and keep
        // 8. CFB8 (mode 3) keeps nothing, CTS (mode 5) keeps everything for doFinal, and a
        // decryptor in a block mode with paddingMode other than 1 holds back a full last block so
        // doFinal can handle its padding.
        int keep = cipherMode == 3 ? 0 : data.length % blockSize;
        if (cipherMode == 5) {
            keep = data.length;
        } else if (keep == 0 && data.length > 0 && decrypting() && cipherMode != 3 && cipherMode != 4 && paddingMode != 1) {
            keep = blockSize;
        }
        int done = data.length - keep;
        processMode(data, 0, done, output, outOffset);
        pending = new byte[keep];
        System.arraycopy(data, done, pending, 0, keep);
        return done;
    }

    @Override
    public byte[] transformFinalBlock(byte[] input, int offset, int count) throws Exception {
        byte[] data = new byte[pending.length + count];
        System.arraycopy(pending, 0, data, 0, pending.length);
        System.arraycopy(input, offset, data, pending.length, count);
        // pending is emptied before doFinal runs, and the finally block resets the IV even when
        // doFinal throws.
        pending = new byte[0];
        try {
            return doFinal(data, 0, data.length);
        } finally {
            System.arraycopy(startIv, 0, iv, 0, startIv.length);
        }
    }
}
