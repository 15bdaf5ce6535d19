/*
 * Packs variable-width bit fields into a growable byte array, lowest bits first, and later hands
 * the packed bytes to a reader. writeBits gathers bits in an int and spills them two bytes at a
 * time. flushBits writes out the last partial bytes. readInto drains the bytes between readPos and
 * writePos, and rewinds both to zero once they meet.
 */
package ZaldaRia;

/**
 * Collects all written data.
 */
public class 
BitWriter
{
    protected byte[] buffer = new byte[33068];
    int readPos;
    int writePos;
    int bitBuffer;
    int bitCount;
    /**
     * Kept 20 below the array length so the two bytes of a spill fit; grow restores the same gap
     * after doubling.
     */
    int flushLimit = 33048;

    /**
     * Resets the writer.
     */
    public void
    reset()
    {
        this.readPos = 0;
        this.writePos = 0;
        this.bitBuffer = 0;
        this.bitCount = 0;
    }
    
    public void
    grow()
    {
        byte[] newBuff = new byte[this.buffer.length * 2];
        System.arraycopy(this.buffer, 0, newBuff, 0, this.buffer.length);
        this.buffer = newBuff;
        this.flushLimit = this.buffer.length - 20;
    }
    
    public void
    flushBits()
    {
        if (this.writePos == this.buffer.length){
            this.grow();
        }
        if (this.bitCount > 0){
            this.buffer[this.writePos++] = (byte)this.bitBuffer;
        }
        if (this.bitCount > 8){
            this.buffer[this.writePos++] = (byte)(this.bitBuffer >> 8);
        }
        this.bitBuffer = 0;
        this.bitCount = 0;
    }
    
    public void 
    writeBits(int value, int count)
    {
        // Example: writeBits(5, 3) then writeBits(0x1FFF, 13) leaves 0xFFFD with 16 bits, which is
        // spilled as 0xFD then 0xFF.
        this.bitBuffer |= value << this.bitCount;
        this.bitCount += count;
        if (this.bitCount >= 16){
            if (this.writePos > this.flushLimit) {
                this.grow();
            }
            this.buffer[this.writePos++] = (byte)this.bitBuffer;
            this.buffer[this.writePos++] = (byte)(this.bitBuffer >> 8);
            this.bitBuffer >>>= 16;
            this.bitCount -= 16;
        }
    }
    
    public boolean 
    isEmpty()
    {
        return this.writePos == 0;
    }
    
    public int 
    readInto(byte[] buffer, int offset, int length)
    {
        // Moves one whole pending byte out of the bit accumulator, so a reader sees it without a
        // full flushBits.
        if (this.bitCount >= 8){
            this.buffer[this.writePos++] = (byte)this.bitBuffer;
            this.bitBuffer >>>= 8;
            this.bitCount -= 8;
        }
        int available = this.writePos - this.readPos;
        int read = Math.min(length, available);
        System.arraycopy(this.buffer, this.readPos, buffer, offset, read);
        this.readPos += read;
        if (this.readPos == this.writePos){
            this.writePos = 0;
            this.readPos = 0;
        }
        return read;
    }
}
