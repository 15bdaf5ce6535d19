package ZaldaRia;

/**
 * Huffman decoding table of the inflater, built from canonical code lengths (RFC 1951 3.2.2).
 */
class HuffmanDecoder
{
  private static final int MAX_BITS = 15;

  private static HuffmanDecoder fixedLitLenTree = null;
  private static HuffmanDecoder fixedDistTree = null;

  private int[] counts = new int[MAX_BITS + 1];  // number of codes of each length
  private int[] symbols;                         // symbols ordered by code

  /** Builds the table; a code length of 0 means the symbol is unused. */
  public HuffmanDecoder(byte[] codeLengths)
    throws AppException
  {
    // Every length must be 0 to 15, or counts is indexed out of range.
    for (int i = 0; i < codeLengths.length; i++)
      this.counts[codeLengths[i]]++;
    // Symbols of length 0 get no code.
    this.counts[0] = 0;

    // left is the number of codes still free at the current length. For example, lengths {1,1,1}
    // give 2-3 = -1 at length 1, which is over-subscribed. Incomplete codes (left > 0) are
    // accepted.
    int left = 1;
    int[] offsets = new int[MAX_BITS + 2];
    for (int len = 1; len <= MAX_BITS; len++) {
      left = (left << 1) - this.counts[len];
      if (left < 0)
        throw new AppException(101, "Over-subscribed Huffman code.");
      // offsets[len] is where the symbols of length len begin. Within one length, symbols keep
      // increasing order, which is the canonical code order.
      offsets[len + 1] = offsets[len] + this.counts[len];
    }

    // Only symbols with a nonzero length are stored.
    this.symbols = new int[offsets[MAX_BITS + 1]];
    for (int i = 0; i < codeLengths.length; i++) {
      if (codeLengths[i] != 0)
        this.symbols[offsets[codeLengths[i]]++] = i;
    }
  }

  public static synchronized HuffmanDecoder getFixedLitLenTree()
    throws AppException
  {
    // Built lazily, once. The method is synchronized, so all callers share one instance.
    if (fixedLitLenTree == null) {
      byte[] lengths = new byte[288];
      for (int i = 0; i < 288; i++)
        lengths[i] = (byte)(i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
      fixedLitLenTree = new HuffmanDecoder(lengths);
    }
    return fixedLitLenTree;
  }

  public static synchronized HuffmanDecoder getFixedDistTree()
    throws AppException
  {
    if (fixedDistTree == null) {
      byte[] lengths = new byte[32];
      java.util.Arrays.fill(lengths, (byte)5);
      fixedDistTree = new HuffmanDecoder(lengths);
    }
    return fixedDistTree;
  }

  /**
   * Decodes the next symbol, reading its code one bit at a time (codes are sent most significant bit first).
   * Returns -1 when the input holds too few bits; nothing is consumed then.
   */
  public int getSymbol(BitReader in)
  {
    int code = 0;   // bits read so far
    int first = 0;  // first code of the current length
    int index = 0;  // index of that first code in symbols
    for (int len = 1; len <= MAX_BITS; len++) {
      // Bit len-1 of the peeked value is taken as the next code bit. Bits are only skipped once a
      // symbol matches.
      int bits = in.peekBits(len);
      if (bits < 0)
        return -1;
      code |= (bits >>> (len - 1)) & 1;
      int count = this.counts[len];
      // The codes of length len are first to first+count-1.
      if (code - first < count) {
        in.skipBits(len);
        return this.symbols[index + code - first];
      }
      index += count;
      first = (first + count) << 1;
      code <<= 1;
    }
    // Reached when no code of 15 bits or fewer matches, which happens only with an incomplete
    // code.
    throw new AppException(101, "Invalid Huffman code.");
  }
}
