package ZaldaRia;

/**
 * This class reads bitwise data from a byte buffer.
 * 
 */
public class BitReader {
    /**
     * Bits are consumed least significant first; each new byte is placed above the bits already
     * buffered. setInput leaves an even number of bytes unread so refills can take two at a time.
     */
    private byte[] buffer;
    private int position = 0;
    private int limit = 0;
    private int bitBuffer = 0;
    private int bitCount = 0;

    /**
     * Refills at most once, with two bytes or the last single byte. Returns -1 without consuming
     * anything when input runs short.
     */
    public int peekBits(int bitCount) {
        if (this.bitCount < bitCount) {
            if (position == limit) {
                return -1;
            }

            if (position == limit - 1) {
                if (this.bitCount + 8 < bitCount) {
                    return -1;
                }
                bitBuffer |= (buffer[position++] & 0xFF) << this.bitCount;
                this.bitCount += 8;
            } else {
                bitBuffer |= ((buffer[position++] & 0xFF) | ((buffer[position++] & 0xFF) << 8)) << this.bitCount;
                this.bitCount += 16;
            }
        }
        return bitBuffer & ((1 << bitCount) - 1);
    }

    public void skipBits(int bitCount) {
        bitBuffer >>= bitCount;
        this.bitCount -= bitCount;
    }

    public int readBits(int bitCount) throws AppException {
        // Look at the requested bits without consuming them
        int returnValue = peekBits(bitCount);
        if (returnValue != -1) {
            // Remove the read bits from the buffer
            skipBits(bitCount);
        }
        return returnValue;
    }

    public int readBitsOrNone(int bitCount) {
        int returnValue = peekBits(bitCount);
        if (returnValue != -1) {
            skipBits(bitCount);
        }
        return returnValue;
    }

    public int getBitCount() {
        return bitCount;
    }

    public int getRemainingBytes() {
        return limit - position + (bitCount >> 3);
    }

    public void alignToByte() {
        bitBuffer >>= bitCount & 7;
        // Drops bits up to the next byte boundary: 13 buffered bits lose 5 and leave 8.
        bitCount &= 0xfff8;
    }

    public boolean isEmpty() {
        return position == limit;
    }

    /**
     * Buffered bits are handed out as whole bytes first, so the reader should be byte-aligned
     * before this call.
     */
    public int readBytes(byte[] currentBuffer, int offset, int byteCount) {
        int copied = 0;
        // Copy any bytes held in the bit buffer first
        while (bitCount > 0 && byteCount > 0) {
            currentBuffer[offset++] = (byte) bitBuffer;
            bitBuffer >>= 8;
            bitCount -= 8;
            byteCount--;
            copied++;
        }

        // Return now if all bytes were obtained
        if (byteCount == 0) {
            return (copied);
        }

        // Otherwise copy as many bytes as we can
        int left = limit - position;
        if (byteCount > left) {
            byteCount = left;
        }
        System.arraycopy(buffer, position, currentBuffer, offset, byteCount);
        position += byteCount;

        // Move one byte into the bit buffer if an odd number of input bytes remains
        if (((position - limit) & 1) != 0) {
            bitBuffer = buffer[position++] & 0xFF;
            bitCount = 8;
        }

        // Return the total number of bytes read
        return (copied + byteCount);
    }

    public void setInput(byte[] currentBuffer, int offset, int byteCount) throws AppException {
        // Unread bytes from the previous input are copied ahead of the new ones.
        if (position < limit) {
            byte[] newBuffer = new byte[limit - position + byteCount];
            System.arraycopy(buffer, position, newBuffer, 0, limit - position);
            System.arraycopy(currentBuffer, offset, newBuffer, limit - position, byteCount);
            currentBuffer = newBuffer;
            offset = 0;
            byteCount = currentBuffer.length;
        }

        int end = offset + byteCount;

        // Check for invalid byte buffer size
        if (offset < 0 || end > currentBuffer.length || offset > end) {
            throw new AppException(199, "Argument out of range");
        }

        if ((byteCount & 1) != 0) {
            bitBuffer |= (currentBuffer[offset++] & 0xFF) << bitCount;
            bitCount += 8;
        }

        buffer = currentBuffer;
        this.position = offset;
        this.limit = end;
    }

}
