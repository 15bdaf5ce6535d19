package ZaldaRia;

/**
 * Reads a dynamic Huffman block header (RFC 1951 3.2.7), resuming when more input arrives, and builds its two decoding tables.
 */
class DynamicBlock
{
  /**
   * Order in which the 3-bit lengths of the code length alphabet arrive: the i-th value read
   * belongs to symbol CODE_LENGTH_ORDER[i]. Symbols beyond codeLengthCount are not sent and keep
   * length 0.
   */
  private static final int[] CODE_LENGTH_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

  /**
   * The stage to resume at: 0 reads the counts, 1 the code length alphabet, 2 the literal/length
   * and distance lengths, 3 is done. state, index and repeatSymbol survive a false return, so the
   * next call continues from that point.
   */
  private int state = 0;
  private int litLenCount;
  private int distCount;
  private int codeLengthCount;
  private byte[] codeLengthLengths = new byte[19];
  private HuffmanDecoder codeLengthTree;
  private byte[] lengths;
  private int index = 0;
  private int repeatSymbol = -1;

  /** Returns false when more input is needed, true once the whole header has been read. */
  public boolean decode(BitReader in)
    throws AppException
  {
    while (true) {
      switch (this.state) {
      case 0: // counts
        {
          // There are 14 bits: 5 for HLIT, 5 for HDIST and 4 for HCLEN. HCLEN is at most 15, so
          // codeLengthCount is at most 19, the size of codeLengthLengths.
          int bits = in.readBits(14);
          if (bits < 0) return false;
          this.litLenCount = (bits & 0x1f) + 257;
          this.distCount = ((bits >> 5) & 0x1f) + 1;
          this.codeLengthCount = (bits >> 10) + 4;
          // Five bits allow up to 288 and 32 entries, but only 286 and 30 are valid.
          if (this.litLenCount > 286 || this.distCount > 30)
            throw new AppException(101, "Bad dynamic block header.");
          // One array holds both lists because a repeat code may run from the last literal/length
          // entry into the distance entries.
          this.lengths = new byte[this.litLenCount + this.distCount];
          this.state = 1;
          break;
        }
      case 1: // code lengths of the code length alphabet
        {
          while (this.index < this.codeLengthCount) {
            int len = in.readBits(3);
            if (len < 0) return false;
            this.codeLengthLengths[CODE_LENGTH_ORDER[this.index++]] = (byte)len;
          }
          this.codeLengthTree = new HuffmanDecoder(this.codeLengthLengths);
          this.index = 0;
          this.state = 2;
          break;
        }
      case 2: // literal/length and distance code lengths
        {
          while (this.index < this.lengths.length) {
            // A repeat symbol whose extra bits have not arrived yet is kept here, so its Huffman
            // code is not read a second time.
            if (this.repeatSymbol < 0) {
              int symbol = this.codeLengthTree.getSymbol(in);
              if (symbol < 0) return false;
              if (symbol < 16) {
                this.lengths[this.index++] = (byte)symbol;
                continue;
              }
              this.repeatSymbol = symbol;
            }
            // 16 repeats the previous length 3 to 6 times (2 bits). 17 writes 3 to 10 zeros (3
            // bits). 18 writes 11 to 138 zeros (7 bits). For example, 18 with extra 127 gives 138
            // zeros.
            int extraBits = this.repeatSymbol == 16 ? 2 : this.repeatSymbol == 17 ? 3 : 7;
            int extra = in.readBits(extraBits);
            if (extra < 0) return false;
            int count = extra + (this.repeatSymbol == 18 ? 11 : 3);
            byte value = 0;
            if (this.repeatSymbol == 16) {
              // Code 16 at the first position has no previous length to copy.
              if (this.index == 0)
                throw new AppException(101, "Bad dynamic block header.");
              value = this.lengths[this.index - 1];
            }
            if (this.index + count > this.lengths.length)
              throw new AppException(101, "Bad dynamic block header.");
            while (count-- > 0)
              this.lengths[this.index++] = value;
            this.repeatSymbol = -1;
          }
          // Symbol 256 ends the block, so it must have a code.
          if (this.lengths[256] == 0)
            throw new AppException(101, "Dynamic block has no end-of-block code.");
          this.state = 3;
          return true;
        }
      default:
        return true;
      }
    }
  }

  /**
   * Valid only after decode has returned true.
   */
  public HuffmanDecoder buildLitLenTree()
    throws AppException
  {
    byte[] litLen = new byte[this.litLenCount];
    System.arraycopy(this.lengths, 0, litLen, 0, this.litLenCount);
    return new HuffmanDecoder(litLen);
  }

  public HuffmanDecoder buildDistTree()
    throws AppException
  {
    byte[] dist = new byte[this.distCount];
    System.arraycopy(this.lengths, this.litLenCount, dist, 0, this.distCount);
    return new HuffmanDecoder(dist);
  }
}
