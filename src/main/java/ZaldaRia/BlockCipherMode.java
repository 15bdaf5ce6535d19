/*
 * Supplies the chaining layer of a block cipher on top of an abstract processBlock, which takes no
 * arguments and transforms the inherited buffer in place. Each mode method loads iv into buffer,
 * loops over the input while feeding output or ciphertext back into buffer, and finally writes
 * buffer back to iv, so consecutive calls continue one chain. doFinal checks bounds, then takes a
 * single-block pass when streaming, uses cipher text stealing for cipherMode 5, or pads the input
 * according to paddingMode and hands it to processMode.
 */
package ZaldaRia;

/** The base class of the classes implementing different encryption modes. */
abstract class BlockCipherMode extends BaseBlockCipher {

    protected BlockCipherMode(byte[] iv, int inputBlockSize, int outputBlockSize, int cipherMode, int paddingMode) {
        super(iv, inputBlockSize, outputBlockSize, cipherMode, paddingMode);
    }

    /** Encrypts or decrypts the data in ECB mode.
    * No CBC xor takes place in this mode.
    */
    @Override
    protected void encryptBlocks(byte[] input, int iOff, int numBlocks, byte[] output, int oOff) throws Exception {
        // numBlocks is consumed as a byte count: each pass subtracts blockSize, so 32 with a
        // blockSize of 16 runs two passes.
        while (numBlocks > 0) {
            System.arraycopy(input, iOff, buffer, 0, blockSize);
            iOff += blockSize;
            processBlock();
            System.arraycopy(buffer, 0, output, oOff, blockSize);
            oOff += blockSize;
            numBlocks -= blockSize;
        }
    }



    /** Encrypts the data in CBC mode.
    */
    @Override
    protected void encryptCbc(byte[] input, int iOff, int numBlocks, byte[] output, int oOff) throws Exception {
        // Seeds buffer with the chaining value; after processBlock, buffer holds the last
        // ciphertext block, so XORing the next plaintext into it continues the CBC chain without a
        // separate copy.
        System.arraycopy(iv, 0, buffer, 0, blockSize);

        while (numBlocks > 0) {
            for (int i = 0; i < blockSize; i++) {
                buffer[i] ^= input[iOff++];
            }

            processBlock();

            System.arraycopy(buffer, 0, output, oOff, blockSize);
            oOff += blockSize;
            numBlocks -= blockSize;
        }
        
        // Storing the last ciphertext block in iv lets the next call chain from it; the second
        // encryptCbc in ctsEncrypt depends on this.
        System.arraycopy(buffer, 0, iv, 0, blockSize);
    }


    /** Applies the decryption function in CFB mode. */
    @Override
    protected void decryptCfb(byte[] input, int iOff, int numBlocks, byte[] output, int oOff) throws Exception {
        int i, blockBufferLength;
        // buffer is the feedback register: processBlock turns it into keystream, and each
        // ciphertext byte is written back into it for the next block.
        System.arraycopy(iv, 0, buffer, 0, blockSize);

        while (numBlocks > 0) {
            processBlock();
            // Math.min lets a short final block use only part of the keystream; 20 bytes with a
            // blockSize of 16 give a second pass of 4 bytes.
            blockBufferLength = Math.min(numBlocks, blockSize);
            for (i = 0; i < blockBufferLength; i++) {
                // The ciphertext byte is read into c before output is written, so the feedback
                // stays correct even when input and output share an array and offset.
                byte c = input[iOff++]; output[oOff++] = (byte) (buffer[i] ^ c); buffer[i] = c;
                numBlocks--;
            }
        }
        
        System.arraycopy(buffer, 0, iv, 0, blockSize);
    }


    /** Applies the decryption function in CFB8 mode. */
    @Override
    protected void decryptCfb8(byte[] input, int iOff, int numBlocks, byte[] output, int oOff) throws Exception {
        System.arraycopy(iv, 0, buffer, 0, blockSize);
        // prevBuff keeps the register as it was before processBlock overwrites buffer with
        // keystream, because the shift needs the old bytes.
        byte[] prevBuff = new byte[blockSize];

        while (numBlocks > 0) {
            System.arraycopy(buffer, 0, prevBuff, 0, blockSize);
            processBlock();
            output[oOff++] = (byte) (buffer[0] ^ input[iOff++]);
            numBlocks--;
            
            // Shifts the register left by one byte and appends the ciphertext byte; with a
            // blockSize of 16, the new register is old bytes 1 to 15 followed by that byte. The
            // last slot is written first, and the copy only reaches index blockSize-2, so the copy
            // does not overwrite it.
            buffer[blockSize - 1] = input[iOff - 1];
            System.arraycopy(prevBuff, 1, buffer, 0, blockSize - 1);
        }

        System.arraycopy(buffer, 0, iv, 0, blockSize);
    }


    /** Encrypts the data in CFB mode.
    */
    @Override
    protected void encryptCfb(byte[] input, int iOff, int numBlocks, byte[] output, int oOff) throws Exception {
        int i, blockBufferLength;
        byte b;

        System.arraycopy(iv, 0, buffer, 0, blockSize);

        while (numBlocks > 0) {
            processBlock();
            
            blockBufferLength = Math.min(numBlocks, blockSize);
            for (i = 0; i < blockBufferLength; i++) {
                b = (byte) (buffer[i] ^ input[iOff++]);
                buffer[i] = b;
                output[oOff++] = b;
                numBlocks--;
            }
        }
        
        System.arraycopy(buffer, 0, iv, 0, blockSize);
    }

    /** Encrypts or decrypts only one block of data.
    */
    @Override
    protected void processSingleBlock(byte[] input, int iOff, int len, byte[] output, int oOff) throws Exception {
        // buffer is reallocated whenever it is null or its length differs from len, so this path
        // handles exactly len bytes instead of blockSize.
        if (buffer == null || buffer.length != len) {
            buffer = new byte[len];
        }

        System.arraycopy(input, iOff, buffer, 0, len);
        processBlock();
        System.arraycopy(buffer, 0, output, oOff, len);
    }

    /** Cipher algorithm for cypher text stealing is defined below
     */
    protected byte[] ctsEncrypt(byte[] input, int iOff, int len)
        throws Exception {

        byte[] paddedInput = new byte[len];

        // The return value serves below as the length of the leading ciphertext copied from
        // paddedInput, and the dataLength check runs only after this call.
        int outBufLen = processPadded(input, iOff, len, paddedInput, 0);

        // Will work only if data length is longer than one inputBlockSize        
        if (dataLength <= blockSize) {
            throw new Exception("CTS require the plaintext to be longer than one block.");
        }

        // P(n-1) block length = inputBlockSize
        // P(n) block length may be < inputBlockSize

        byte[] tempBuffer1 = new byte[blockSize];

        // Encrypt P(n-1)
        encryptCbc(ctsBuffer, 0, blockSize, tempBuffer1, 0);

        // Fill rest of the block with zeros
        for (int i = dataLength; i < ctsBuffer.length; i++) {
            // Zero-fills ctsBuffer from dataLength on; with dataLength 20 and a blockSize of 16, 4
            // bytes of the second block are kept and 12 are zeroed.
            ctsBuffer[i] = 0;
        }

        // The first encryptCbc left C(n-1) in iv, so this call XORs P(n) with it.
        byte[] tempBuffer2 = new byte[blockSize];

        // Encrypt P(n)
        encryptCbc(ctsBuffer, blockSize, blockSize, tempBuffer2, 0);

        // Holds the leading ciphertext plus dataLength bytes: the full C(n) block, then the first
        // dataLength - blockSize bytes of C(n-1), so 20 bytes of data end in 16 + 4 bytes.
        byte[] outBuf = new byte[outBufLen + dataLength];

        // C(1)...C(n-2)
        System.arraycopy(paddedInput, 0, outBuf, 0, outBufLen);

        // C(n)
        System.arraycopy(tempBuffer2, 0, outBuf, outBufLen, tempBuffer2.length);

        // C(n-1) - some of it may be repeated
        System.arraycopy(tempBuffer1, 0, outBuf, outBufLen + tempBuffer2.length, dataLength - blockSize);

        return outBuf;
    }

    protected abstract void processBlock() throws Exception;


    public byte[] doFinal(byte[] input, int iOff, int len) throws Exception {
        byte[] output2;

        if (iOff + len > input.length) {
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        }

        if (streaming) {
            output2 = new byte[len];
            processSingleBlock(input, iOff, len, output2, 0);
            return output2;
        }

        // Cipher Text Stealing
        if (cipherMode == 5) {
            return ctsEncrypt(input, iOff, len);
        }

        int rem = len % blockSize;

        // Pad the input except in modes 3 and 4.
        if (cipherMode != 4 && cipherMode != 3) {
            // In none mode throw an exception.
            if (rem > 0 && paddingMode == 1) {
                throw new Exception("Length is not a multiple of InputBlockSize and Padding is set to None.");
            }

            if (paddingMode != 1) {
                // Adds blockSize - rem bytes, which is a whole block when rem is 0, except under
                // ZEROS, which leaves aligned input alone; 20 bytes give 12 pad bytes, and 32
                // bytes give 16 under PKCS7 and 0 under ZEROS.
                int padLen = rem == 0 && paddingMode == 3 ? 0 : blockSize - rem;
                if (padLen > 0) {
                    byte[] inputPadded = new byte[len + padLen];
                    System.arraycopy(input, iOff, inputPadded, 0, len);
                    byte padVal = 0;
                    
                    switch (paddingMode) {
                        case 2: // PKCS5, PKCS7
                        case 4: // ANSIX923
                        case 5: // ISO10126
                            padVal = (byte) padLen;
                            break;

                        case 3: // ZEROS
                            padVal = 0;
                            break;
                    }

                    byte[] rndArray = RandomBytes.generate(blockSize);

                    for (int i = len; i < len + padLen; i++) {
                        byte padByte = padVal;

                        // Every pad byte except the last is zero under ANSIX923, random under
                        // ISO10126, and padVal otherwise; the last always holds padVal, so 12 pad
                        // bytes under ANSIX923 are eleven zeros followed by 12.
                        if (i < len + padLen - 1) {
                            if (paddingMode == 4) {
                                padByte = 0;
                            }
                            
                            if (paddingMode == 5) {
                                padByte = rndArray[i % blockSize];
                            }
                        }

                        inputPadded[i] = padByte;
                    }

                    input = inputPadded;
                    iOff = 0;
                    len += padLen;
                }
            }
        }

        output2 = new byte[len];
        processMode(input, iOff, len, output2, 0);

        return output2;
    }
}
