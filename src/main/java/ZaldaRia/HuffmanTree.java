/*
 * Builds variable-length codes from symbol frequencies and writes symbols through a BitWriter.
 * Callers fill frequencies and call encode, which merges heap entries into a tree, has the root
 * fill codeLengths, caps the lengths at maxCodeLength through computeLengths and limitLengths, and
 * lets assignCodes derive codes from the per-length counts. setEncoder must come before
 * writeSymbol, since encoder starts null.
 */
package ZaldaRia;

class HuffmanTree
{
  public byte maxCodeLength = 15;
  public short[] frequencies;  
  public short[] codes;  
  public byte[] codeLengths;  
  private BitWriter encoder = null;

  private static byte reverseNibble[] = null;
  
  static
  {
    reverseNibble = new byte[16];
    reverseNibble[0] = 0;
		reverseNibble[1] = 8;
		reverseNibble[2] = 4;
		reverseNibble[3] = 12;
		for (int i=0; i<4; i++)
		{
			reverseNibble[4+i]  = (byte)((reverseNibble[i] + 2) & 0x0F);
			reverseNibble[8+i]  = (byte)((reverseNibble[i] + 1) & 0x0F);
			reverseNibble[12+i] = (byte)((reverseNibble[i] + 3) & 0x0F);
		}
  }  

  /**
   * Looks up each nibble of a 16-bit value in reverseNibble and swaps the nibble positions, the
   * lowest nibble's entry going to the top; inputs stay below 65536 as assignCodes supplies them.
   */
  public static short reverseBits(int bits) throws RuntimeException
  {
  	return (short)((reverseNibble[bits & 0x0F] << 12) |
      (reverseNibble[(bits>>4) & 0x0F] << 8) |
      (reverseNibble[(bits>>8) & 0x0F] << 4) |
      (reverseNibble[(bits>>12)] &0xF));
  }

  public HuffmanTree(int numCodes, int maxBits)
  {
    this.maxCodeLength = (byte)maxBits;
    frequencies = new short[numCodes];
    codes = new short[numCodes];
    codeLengths = new byte[numCodes];
    for(int i=0; i<numCodes; i++)
    {
        this.frequencies[i] = 0;     
        this.codes[i] = 0;  
        this.codeLengths[i] = 0;   
    }
  }

  public void encode() throws AppException
  {
    try
    {
      // An AppException with code 132 from any of these steps falls back to fixSingleCode; any
      // other code propagates.
      buildTree(frequencies).writeCodes(codeLengths, 0);
      short counts[] = computeLengths(codeLengths);
      assignCodes(codeLengths, counts);
    }
    catch(AppException e)
    {
      if (e.getCode() == 132)
        fixSingleCode();
      else
        throw e;
    }
  }
  
  public void setEncoder(BitWriter bb)
  {
  	encoder = bb;
  }
  
  public void writeSymbol(int ch)
  {  	
  	encoder.writeBits(codes[ch] , codeLengths[ch]);
  }
  
  /**
   * Counts symbols up to the last nonzero length: lengths {3,0,2,0} give 3, and all zeros give 1.
   */
  public int usedLength()
  {
    int i = codeLengths.length - 1;

    while (codeLengths[i] == 0 && i>0)
      i--;

    return i + 1;
  }

  private TreeNode buildTree(short frequencies[]) throws AppException
  {
    MinHeap hp = new MinHeap(frequencies, frequencies.length);
    TreeNode a, b;

    while(hp.size > 1)
    {
      a = hp.pop();
      b = hp.pop();
      hp.push(new TreeNode(a, b));
    }
    
    return hp.pop();
  }
  
  // Moves codes longer than the limit down until the overflow is used up, then reassigns lengths by frequency.
  private void limitLengths(byte codelengths[], short counts[], int overflow) throws AppException
  {    
    int BITS = maxCodeLength;
    int i = BITS;

    while (true)
    {
      // Moves one code from the nearest shorter populated length i to i+1 and subtracts 1 << (BITS
      // - i); with BITS 15 and overflow 2, one move from 14 to 15 brings overflow to 0.
      do
      {
        i--;
      }
      while(counts[i] == 0);
      do
      {
        counts[i]--;
        counts[i + 1]++;
        overflow -= 1 << BITS - i;
        i++;
      }
      while(overflow > 0 && i < BITS);
      if (overflow <= 0)
      {
        if (overflow < 0)
        {
            // A negative remainder shifts overflow/2 codes from length BITS to BITS-1.
            counts[BITS] += overflow / 2;
            counts[BITS - 1] -= overflow / 2;
        }

        try
        {
          MinHeap hp = new  MinHeap(frequencies, frequencies.length);

          // Longest lengths are handed out first, so the symbols the heap pops first get the
          // longest codes.
          for(i = BITS; i >= 1; i--)
          {
            for(int j = 0; j < counts[i]; j++)
            {
              codelengths[hp.pop().index] = (byte)i;
            }
          }
          return;
        }
        catch(AppException e)
        {
          if (e.getCode() == 132)
            throw new AppException(199, "Unexpected trivial heap.");
          else
            throw e;
        }
      }
    }
  }
  
  private int sumOverflow(byte overflowCounts[]) throws AppException
  {
    int t = 0;
    int overflow = 0;

    // Walks from the longest length down, halving the carried overflow at each step; with
    // maxCodeLength 15, two codes at length 17 and none at 16 give 3, and an odd carry throws.
    for(int i = maxCodeLength + 100 - 1; i >= maxCodeLength + 1; i--)
    {
      if (overflow % 2 != 0)
        throw new AppException(199, "Uneven overflow.");
      overflow /= 2;
      t += overflowCounts[i] + overflow;
      overflow += overflowCounts[i];
    }

    return t;
  }

  private short[] computeLengths(byte codelengths[]) throws AppException
  {
    int overflow = 0;
    byte overflowCounts[] = new byte[maxCodeLength + 100];
    
    for(int i = 0; i < maxCodeLength + 100; i++)
      overflowCounts[i] = 0;    
    
    short[] counts = new short[maxCodeLength + 1];

    for(int i = 0; i <= maxCodeLength; i++)
      counts[i] = 0;

    for(int i = 0; i < codelengths.length; i++)
    {
      if (codelengths[i] > maxCodeLength)
      {
        overflowCounts[codelengths[i]]++;
        codelengths[i] = maxCodeLength;
        overflow = 1;
      }

      counts[codelengths[i]]++;
    }

    if (overflow != 0)
      limitLengths(codelengths, counts, sumOverflow(overflowCounts));
    
    return counts;
  }

  private void assignCodes(byte codeLengths[], short blCount[]) throws AppException
  {
    blCount[0] = 0;
    int code = 0;
    int nextcode[] = new int[maxCodeLength + 1];

    // Each length i claims blCount[i] blocks of 2^(16-i) in a 16-bit space, and a complete code
    // fills exactly 65536; for example, two codes of length 1 give 2 × 32768. nextcode[i] is where
    // length i starts.
    for(int i = 1; i <= maxCodeLength; i++)
    {
      nextcode[i] = code;
      code += blCount[i] << 16 - i;
    }

    if (code != 65536)
      throw new AppException(199, "Codes do not add up"); 

    for(int n = 0; n < codeLengths.length; n++)
    {
      int len = codeLengths[n];
      if (len != 0)
      {
        // nextcode holds the left-aligned 16-bit value, which is passed through reverseBits before
        // it is stored.
        codes[n] = reverseBits(nextcode[len]);
        nextcode[len] += 1 << 16 - len;
      }
    }
  }
  
  /**
   * Gives length 1 to the first symbol with a nonzero frequency, or to symbol 0 if every frequency
   * is zero.
   */
  private void fixSingleCode()
  {
    int i=0;
    
    for (i=0; i<frequencies.length; i++)
    {
    	if (frequencies[i] != 0)
    		break;
    }
    
    if (i != frequencies.length)
    {
      codeLengths[i] = 1;
    }
    else
    {
    	codeLengths[0] = 1;   	
    }
  }
}
