/*
 * Bytes given to write are copied into a sliding window and fed to a lazy-matching loop that finds
 * repeats through hash chains and records each literal or length/distance pair in two symbol
 * arrays. When those arrays fill, or on finish, writeBlock prices the stored, fixed and dynamic
 * forms of the gathered symbols, writes the cheapest through a BitWriter and drains its whole
 * bytes to the sink. writeHeader runs once before the first data and writeTrailer after the final
 * block, so subclasses can wrap the raw stream.
 */
package ZaldaRia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Raw DEFLATE (RFC 1951) compressor as an OutputStream (LZ77, lazy matching, smallest of stored/fixed/dynamic blocks); subclasses add header and trailer.
 */
abstract class DeflaterStreamBase extends OutputStream
{
  /** Where the compressed bytes go. */
  static class Sink
  {
    private OutputStream out;

    Sink(OutputStream out)
    {
      this.out = out;
    }

    public void writeRaw(byte[] buffer, int offset, int length)
      throws IOException
    {
      this.out.write(buffer, offset, length);
    }
  }

  /**
   * The window is twice WSIZE so new input fills the upper half while the lower half holds
   * history. MIN_LOOKAHEAD is 258 + 3 + 1 = 262, so MAX_DIST is 32768 - 262 = 32506. A 3-byte
   * match farther than TOO_FAR is not worth its distance bits.
   */
  private static final int WSIZE = 32768;
  private static final int WMASK = WSIZE - 1;
  private static final int MIN_MATCH = 3;
  private static final int MAX_MATCH = 258;
  private static final int MIN_LOOKAHEAD = MAX_MATCH + MIN_MATCH + 1;
  private static final int MAX_DIST = WSIZE - MIN_LOOKAHEAD;
  private static final int HASH_BITS = 15;
  private static final int MAX_CHAIN = 128;
  private static final int GOOD_LENGTH = 8;
  private static final int NICE_LENGTH = 128;
  private static final int MAX_LAZY = 16;
  private static final int TOO_FAR = 4096;
  private static final int BLOCK_SYMBOLS = 16383;

  private static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59,
    67, 83, 99, 115, 131, 163, 195, 227, 258 };
  private static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3,
    4, 4, 4, 4, 5, 5, 5, 5, 0 };
  private static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513,
    769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
  private static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9,
    10, 10, 11, 11, 12, 12, 13, 13 };
  private static final int[] CODE_LENGTH_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

  protected Sink sink;
  private OutputStream out;
  private BitWriter bits = new BitWriter();
  private HuffmanTree fixedLitLen;
  private HuffmanTree fixedDist;

  private byte[] window = new byte[2 * WSIZE];
  /**
   * head holds the newest window position for each 15-bit hash, or -1; prev links each position
   * (modulo WSIZE) to the older position with the same hash.
   */
  private int[] head = new int[1 << HASH_BITS];
  private int[] prev = new int[WSIZE];
  private int strStart = 0;
  private int lookahead = 0;
  /**
   * Window index where the bytes of the current block begin; it can go negative after a slide,
   * which rules out a stored block.
   */
  private int blockStart = 0;
  private int matchStart = 0;
  /**
   * MIN_MATCH - 1, that is 2, means no match.
   */
  private int matchLength = MIN_MATCH - 1;
  private int prevLength;
  private int prevMatch;
  private boolean matchAvailable = false;

  private short[] symbolLit = new short[BLOCK_SYMBOLS];   // literal byte, or match length
  private short[] symbolDist = new short[BLOCK_SYMBOLS];  // 0 for a literal, else match distance
  private int symbolCount = 0;

  private boolean started = false;
  private boolean finished = false;

  /** For subclasses that set sink themselves. */
  protected DeflaterStreamBase()
  {
    // -1 marks an empty hash chain, since 0 is a valid window position.
    java.util.Arrays.fill(this.head, -1);
    this.fixedLitLen = new HuffmanTree(288, 15);
    // The fixed Huffman lengths of RFC 1951: symbols 0-143 get 8 bits, 144-255 get 9, 256-279 get
    // 7 and 280-287 get 8; all 30 distance codes get 5.
    for (int i = 0; i < 288; i++)
      this.fixedLitLen.codeLengths[i] = (byte)(i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
    this.fixedDist = new HuffmanTree(30, 15);
    java.util.Arrays.fill(this.fixedDist.codeLengths, (byte)5);
    assignCodes(this.fixedLitLen);
    assignCodes(this.fixedDist);
    this.fixedLitLen.setEncoder(this.bits);
    this.fixedDist.setEncoder(this.bits);
  }

  public DeflaterStreamBase(OutputStream out)
  {
    this();
    this.out = out;
    this.sink = new Sink(out);
  }

  /** Written before the compressed data; raw deflate has none. */
  protected void writeHeader()
    throws IOException
  {
  }

  /** Written after the compressed data; raw deflate has none. */
  protected void writeTrailer()
    throws IOException
  {
  }

  @Override
  public void write(int b)
    throws IOException
  {
    write(new byte[] { (byte)b }, 0, 1);
  }

  @Override
  public void write(byte[] data, int off, int len)
    throws IOException
  {
    if (this.finished) throw new IOException("The compressed stream is already finished.");
    start();
    while (len > 0) {
      // The window is full to its end, so the upper half is moved down before copying more.
      if (this.strStart + this.lookahead == this.window.length) slide();
      int n = Math.min(len, this.window.length - this.strStart - this.lookahead);
      System.arraycopy(data, off, this.window, this.strStart + this.lookahead, n);
      this.lookahead += n;
      off += n;
      len -= n;
      // Without flush the loop stops once fewer than 262 bytes remain, so a 258-byte match can
      // still be found when more input arrives.
      deflate(false);
    }
  }

  /** Compresses what is left, ends the last block and writes the trailer; the stream stays open. */
  public void finish()
    throws IOException
  {
    if (this.finished) return;
    start();
    deflate(true);
    // Writes the last block with the final-block bit set, even when it holds no symbols but the
    // end-of-block code; flushBits then pads to a whole byte before the trailer.
    writeBlock(true);
    this.bits.flushBits();
    drain();
    writeTrailer();
    this.finished = true;
  }

  @Override
  public void close()
    throws IOException
  {
    finish();
    // out is null when a subclass used the protected constructor, so that caller keeps ownership
    // of its stream.
    if (this.out != null) this.out.close();
  }

  private void start()
    throws IOException
  {
    if (!this.started) {
      this.started = true;
      writeHeader();
    }
  }

  // moves the upper half of the window down, keeping MAX_DIST bytes of history
  private void slide()
  {
    System.arraycopy(this.window, WSIZE, this.window, 0, WSIZE);
    this.strStart -= WSIZE;
    this.matchStart -= WSIZE;
    this.blockStart -= WSIZE;
    for (int i = 0; i < this.head.length; i++)
      this.head[i] = this.head[i] >= WSIZE ? this.head[i] - WSIZE : -1;
    for (int i = 0; i < this.prev.length; i++)
      this.prev[i] = this.prev[i] >= WSIZE ? this.prev[i] - WSIZE : -1;
  }

  // adds the 3-byte string at pos to its hash chain and returns the previous head of that chain
  private int insert(int pos)
  {
    int key = ((this.window[pos] & 0xff) << 16) | ((this.window[pos + 1] & 0xff) << 8) | (this.window[pos + 2] & 0xff);
    // Multiplies the 24-bit key by a fixed odd constant and keeps the top 15 bits, one slot of
    // head per value; different strings can share a slot, which is why longestMatch compares
    // bytes.
    int h = (key * 0x9E3779B1) >>> (32 - HASH_BITS);
    int old = this.head[h];
    this.prev[pos & WMASK] = old;
    this.head[h] = pos;
    return old;
  }

  // the lazy-matching loop; without flush it stops while a full match could still follow
  private void deflate(boolean flush)
    throws IOException
  {
    while (this.lookahead >= MIN_LOOKAHEAD || (flush && this.lookahead > 0)) {
      int hashHead = -1;
      if (this.lookahead >= MIN_MATCH) hashHead = insert(this.strStart);

      this.prevLength = this.matchLength;
      this.prevMatch = this.matchStart;
      this.matchLength = MIN_MATCH - 1;
      // A new search runs only when the previous match is shorter than MAX_LAZY (16) and the
      // newest candidate is within MAX_DIST.
      if (hashHead >= 0 && this.prevLength < MAX_LAZY && this.strStart - hashHead <= MAX_DIST) {
        this.matchLength = longestMatch(hashHead);
        if (this.matchLength == MIN_MATCH && this.strStart - this.matchStart > TOO_FAR)
          this.matchLength = MIN_MATCH - 1;
      }

      // The match starting one byte back is at least as long as the one here, so it is emitted and
      // the byte here is covered by it.
      if (this.prevLength >= MIN_MATCH && this.matchLength <= this.prevLength) {
        int maxInsert = this.strStart + this.lookahead - MIN_MATCH;
        addSymbol(this.prevLength, this.strStart - 1 - this.prevMatch);
        // One byte of the match was already consumed on the previous step; for a length of 5 the
        // lookahead drops by 4, the loop inserts positions p+2 to p+4 (p+1 was inserted above),
        // and the final increment leaves strStart at p+5.
        this.lookahead -= this.prevLength - 1;
        this.prevLength -= 2;
        do {
          if (++this.strStart <= maxInsert) insert(this.strStart);
        } while (--this.prevLength != 0);
        this.matchAvailable = false;
        this.matchLength = MIN_MATCH - 1;
        this.strStart++;
      }
      else if (this.matchAvailable) {
        // The previous byte found no better match, so it goes out as a literal and the byte here
        // becomes the pending one.
        addSymbol(this.window[this.strStart - 1] & 0xff, 0);
        this.strStart++;
        this.lookahead--;
      }
      else {
        // The first byte of a run is held back until the next step shows whether a longer match
        // starts after it.
        this.matchAvailable = true;
        this.strStart++;
        this.lookahead--;
      }
      if (this.symbolCount == BLOCK_SYMBOLS) writeBlock(false);
    }
    // Flushes the byte still held back for a lazy comparison.
    if (flush && this.matchAvailable) {
      addSymbol(this.window[this.strStart - 1] & 0xff, 0);
      this.matchAvailable = false;
    }
  }

  private int longestMatch(int cur)
  {
    int chain = MAX_CHAIN;
    int best = this.prevLength;
    // A previous match of 8 or more cuts the chain walk from 128 to 32 candidates.
    if (this.prevLength >= GOOD_LENGTH) chain >>= 2;
    int maxLength = Math.min(MAX_MATCH, this.lookahead);
    int nice = Math.min(NICE_LENGTH, maxLength);
    int limit = this.strStart > MAX_DIST ? this.strStart - MAX_DIST : 0;
    byte[] w = this.window;
    int s = this.strStart;
    do {
      // Checks the byte at offset best first, since a candidate that differs there cannot beat the
      // current best.
      if (best < maxLength && w[cur + best] == w[s + best] && w[cur] == w[s] && w[cur + 1] == w[s + 1]) {
        int len = 2;
        while (len < maxLength && w[cur + len] == w[s + len]) len++;
        if (len > best) {
          this.matchStart = cur;
          best = len;
          if (len >= nice) break;
        }
      }
      cur = this.prev[cur & WMASK];
    } while (cur >= limit && --chain != 0);
    // Capped at lookahead so a match never reaches bytes that have not arrived.
    return Math.min(best, this.lookahead);
  }

  private void addSymbol(int litOrLength, int distance)
  {
    this.symbolLit[this.symbolCount] = (short)litOrLength;
    this.symbolDist[this.symbolCount] = (short)distance;
    this.symbolCount++;
  }

  private static int lengthCode(int length)
  {
    // Scans down to the largest base not above the length; length 20 gives index 12 (base 19),
    // symbol 269 and 2 extra bits holding 1.
    int c = LENGTH_BASE.length - 1;
    while (LENGTH_BASE[c] > length) c--;
    return c;
  }

  private static int distCode(int distance)
  {
    // Distance 100 gives code 13 (base 97) with 5 extra bits holding 3.
    int c = DIST_BASE.length - 1;
    while (DIST_BASE[c] > distance) c--;
    return c;
  }

  // writes the symbols gathered so far as one block, in the smallest of the three forms
  private void writeBlock(boolean last)
    throws IOException
  {
    // A byte still held back for lazy matching has no symbol yet, so it belongs to the next block.
    int end = this.matchAvailable ? this.strStart - 1 : this.strStart;
    HuffmanTree litLen = new HuffmanTree(286, 15);
    HuffmanTree dist = new HuffmanTree(30, 15);
    for (int i = 0; i < this.symbolCount; i++) {
      if (this.symbolDist[i] == 0) {
        litLen.frequencies[this.symbolLit[i]]++;
      }
      else {
        litLen.frequencies[257 + lengthCode(this.symbolLit[i])]++;
        dist.frequencies[distCode(this.symbolDist[i])]++;
      }
    }
    // The end-of-block code 256 occurs once per block.
    litLen.frequencies[256]++;
    litLen.encode();
    dist.encode();
    litLen.setEncoder(this.bits);
    dist.setEncoder(this.bits);

    // the code lengths of both trees, run-length coded with symbols 16, 17 and 18
    int litLenCount = Math.max(257, litLen.usedLength());
    int distCount = Math.max(1, dist.usedLength());
    byte[] lengths = new byte[litLenCount + distCount];
    System.arraycopy(litLen.codeLengths, 0, lengths, 0, litLenCount);
    System.arraycopy(dist.codeLengths, 0, lengths, litLenCount, distCount);
    int[] runSymbols = new int[lengths.length];
    int[] runExtra = new int[lengths.length];
    int runCount = 0;
    HuffmanTree codeLengths = new HuffmanTree(19, 7);
    for (int i = 0; i < lengths.length; ) {
      int len = lengths[i];
      int run = 1;
      while (i + run < lengths.length && lengths[i + run] == len) run++;
      i += run;
      if (len != 0) {
        // A nonzero length is sent once itself, and the copies that follow can use code 16.
        runSymbols[runCount++] = len;
        run--;
      }
      while (run > 0) {
        int symbol, n;
        // Zeros use 18 for 11-138 and 17 for 3-10; nonzero copies use 16 for 3-6. Seven 8s become
        // 8 then 16 with extra 3; 140 zeros become 18 for 138 then two single 0s.
        if (len == 0 && run >= 11) { symbol = 18; n = Math.min(run, 138); }
        else if (len == 0 && run >= 3) { symbol = 17; n = run; }
        else if (len != 0 && run >= 3) { symbol = 16; n = Math.min(run, 6); }
        else { symbol = len; n = 1; }
        runSymbols[runCount] = symbol;
        runExtra[runCount++] = n - (symbol == 18 ? 11 : 3);
        run -= n;
      }
    }
    for (int i = 0; i < runCount; i++) codeLengths.frequencies[runSymbols[i]]++;
    codeLengths.encode();
    codeLengths.setEncoder(this.bits);
    // Drops trailing unused entries in the transmission order but keeps at least 4, the smallest
    // count the 4-bit field can state.
    int codeLengthCount = 19;
    while (codeLengthCount > 4 && codeLengths.codeLengths[CODE_LENGTH_ORDER[codeLengthCount - 1]] == 0)
      codeLengthCount--;

    // sizes in bits of the three forms
    long dynamicBits = 3 + 14 + 3 * codeLengthCount + dataBits(litLen, dist);
    int usedCodeLengths = 0;
    for (int i = 0; i < 19; i++) {
      dynamicBits += codeLengths.frequencies[i] * codeLengths.codeLengths[i];
      if (codeLengths.frequencies[i] != 0) usedCodeLengths++;
    }
    dynamicBits += 2 * codeLengths.frequencies[16] + 3 * codeLengths.frequencies[17] + 7 * codeLengths.frequencies[18];
    if (usedCodeLengths < 2) dynamicBits = Long.MAX_VALUE; // an incomplete code length code is not allowed
    long fixedBits = 3 + dataBits(this.fixedLitLen, this.fixedDist, litLen, dist);
    int storedLength = end - this.blockStart;
    // A stored block counts 3 header bits, up to 7 padding bits, 32 bits of LEN and NLEN and the
    // raw bytes; it needs the block's bytes still in the window and at most 65535 of them.
    long storedBits = (this.blockStart >= 0 && storedLength <= 65535) ? 3 + 7 + 32 + 8L * storedLength : Long.MAX_VALUE;

    int lastBit = last ? 1 : 0;
    // Ties go to stored, then to fixed.
    if (storedBits <= fixedBits && storedBits <= dynamicBits) {
      this.bits.writeBits(lastBit, 3);
      // Stored data starts on a byte boundary, so the partial byte is padded first.
      this.bits.flushBits();
      this.bits.writeBits(storedLength, 16);
      this.bits.writeBits(~storedLength & 0xffff, 16);
      // The buffered header bytes must reach the sink before the raw bytes written straight to it.
      drain();
      this.sink.writeRaw(this.window, this.blockStart, storedLength);
    }
    else if (fixedBits <= dynamicBits) {
      // Block type 01 sits in bits 1-2, above the final-block bit.
      this.bits.writeBits(lastBit | (1 << 1), 3);
      writeSymbols(this.fixedLitLen, this.fixedDist);
    }
    else {
      // Block type 10, then the three counts and the code-length lengths in CODE_LENGTH_ORDER.
      this.bits.writeBits(lastBit | (2 << 1), 3);
      this.bits.writeBits(litLenCount - 257, 5);
      this.bits.writeBits(distCount - 1, 5);
      this.bits.writeBits(codeLengthCount - 4, 4);
      for (int i = 0; i < codeLengthCount; i++)
        this.bits.writeBits(codeLengths.codeLengths[CODE_LENGTH_ORDER[i]], 3);
      for (int i = 0; i < runCount; i++) {
        codeLengths.writeSymbol(runSymbols[i]);
        if (runSymbols[i] >= 16)
          this.bits.writeBits(runExtra[i], runSymbols[i] == 16 ? 2 : runSymbols[i] == 17 ? 3 : 7);
      }
      writeSymbols(litLen, dist);
    }
    drain();
    this.symbolCount = 0;
    // The next block starts where this one ended, at the byte still held back if any.
    this.blockStart = end;
  }

  private long dataBits(HuffmanTree litLen, HuffmanTree dist)
  {
    return dataBits(litLen, dist, litLen, dist);
  }

  // bits of the block's symbols coded with the lengths of codes, counted with the frequencies of freqs
  private static long dataBits(HuffmanTree codesLitLen, HuffmanTree codesDist, HuffmanTree freqsLitLen, HuffmanTree freqsDist)
  {
    long total = 0;
    for (int i = 0; i < 286; i++) {
      total += (long)freqsLitLen.frequencies[i] * codesLitLen.codeLengths[i];
      // Length symbols above 256 add their extra bits; 256 ends the block and has none.
      if (i > 256) total += (long)freqsLitLen.frequencies[i] * LENGTH_EXTRA[i - 257];
    }
    for (int i = 0; i < 30; i++)
      total += (long)freqsDist.frequencies[i] * (codesDist.codeLengths[i] + DIST_EXTRA[i]);
    return total;
  }

  private void writeSymbols(HuffmanTree litLen, HuffmanTree dist)
  {
    for (int i = 0; i < this.symbolCount; i++) {
      int lit = this.symbolLit[i];
      int distance = this.symbolDist[i];
      if (distance == 0) {
        litLen.writeSymbol(lit);
        continue;
      }
      int code = lengthCode(lit);
      litLen.writeSymbol(257 + code);
      if (LENGTH_EXTRA[code] > 0) this.bits.writeBits(lit - LENGTH_BASE[code], LENGTH_EXTRA[code]);
      code = distCode(distance);
      dist.writeSymbol(code);
      if (DIST_EXTRA[code] > 0) this.bits.writeBits(distance - DIST_BASE[code], DIST_EXTRA[code]);
    }
    // Every block, fixed or dynamic, closes with the end-of-block code.
    litLen.writeSymbol(256);
  }

  // hands the whole bytes written so far on to the sink
  private void drain()
    throws IOException
  {
    byte[] chunk = new byte[4096];
    int n;
    while ((n = this.bits.readInto(chunk, 0, chunk.length)) > 0)
      this.sink.writeRaw(chunk, 0, n);
  }

  // canonical codes (RFC 1951 3.2.2) for preset code lengths, bit-reversed as HuffmanTree writes them
  private static void assignCodes(HuffmanTree tree)
  {
    int[] count = new int[16];
    for (int i = 0; i < tree.codeLengths.length; i++) count[tree.codeLengths[i]]++;
    // Unused symbols must not take code space, so length 0 is not counted.
    count[0] = 0;
    int[] next = new int[16];
    int code = 0;
    for (int len = 1; len < 16; len++) {
      // For the fixed literal table, 24 codes of 7 bits start at 0, 152 of 8 bits at (0 + 24) << 1
      // = 48 and 112 of 9 bits at (48 + 152) << 1 = 400.
      code = (code + count[len - 1]) << 1;
      next[len] = code;
    }
    for (int i = 0; i < tree.codeLengths.length; i++) {
      int len = tree.codeLengths[i];
      // Huffman codes are sent most significant bit first while the bit writer packs from the low
      // end, so each code is left-aligned in 16 bits and reversed.
      if (len != 0) tree.codes[i] = HuffmanTree.reverseBits(next[len]++ << (16 - len));
    }
  }
}
