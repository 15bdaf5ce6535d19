package ZaldaRia;

/**
 * Inflater is used to decompress data that has been compressed according
 * to the "deflate" standard.
 * The usage is as following.  Set the input with 
 * setInput() or realize that it needs input when
 * needsInput() returns true.  Then call inflate() or realize that it needs input when
 * inflate() returns 0.
 */

public class Inflater
{
  /*
   * These are the internal state of the inflater
   */
  /**
   * This variable contains the output of the inflater
   */
  protected OutputWindow    window;
  /**
   * This variable reads the compressed input bit by bit.
   */
  protected BitReader input;
  /**
   * Replaced at the start of each fixed or dynamic block.
   */
  private HuffmanDecoder litLenTree;
  private HuffmanDecoder distTree;
  /**
   * This variable decodes the header of a dynamic block.
   */
  private DynamicBlock dynamicBlock;
  /**
   * Set from the header bit of the block just read, and checked at the next header to move to the
   * finished state.
   */
  private boolean lastBlock = false;

  /*
   * These are the temporary variables used when decoding.
   */
  /** This variable contains the current decoding state */
  protected int mode;
  /** This variable contains the number of bytes still to be copied. */
  int storedLength;
  /** This variable contains the number of extra bits to read next */
  int pendingBits = 0;
  /** This variable contains the length of a repetition */
  int copyLength = 0;
  /** This variable contains the distance of a repetition */
  int copyDist = 0;

  /**
   * Position inside decodeWindow: 10 reads a symbol, 11 the length extra bits, 12 the distance
   * code, and 13 the distance extra bits and then copies. Kept across calls so decoding resumes
   * where input or window space ran out.
   */
  int subState;
  /**
   * This is the total number of bytes read.
   */
  protected int bytesIn;
  /**
   * This is the total number of bytes output.
   */
  protected int bytesOut;
  
  // Huffman code decoder logic

  protected static int lengthBase[] = new int[29];
  /**
   * These tables are static and shared by all instances; initTables rewrites them with the same
   * values on every construction.
   */
  protected static int lengthExtra[] = new int[29];
  protected static int distBase[] = new int[32];
  protected static int distExtra[] = new int[32];

  protected void initTables()
    {
      int i = 0;
      // Lengths for codes 257 to 285, indexed by code minus 257. Example: code 265 gives base 11
      // with 1 extra bit, so lengths 11 or 12.
      lengthBase[i++] =  3; 
      lengthBase[i++] =  4; 
      lengthBase[i++] =  5; 
      lengthBase[i++] =  6;
      lengthBase[i++] =  7; 
      lengthBase[i++] =  8;
      lengthBase[i++] =  9; 
      lengthBase[i++] = 10;
      lengthBase[i++] = 11;
      lengthBase[i++] = 13; 
      lengthBase[i++] = 15; 
      lengthBase[i++] = 17; 
      lengthBase[i++] = 19; 
      lengthBase[i++] = 23; 
      lengthBase[i++] = 27;
      lengthBase[i++] = 31; 
      lengthBase[i++] = 35; 
      lengthBase[i++] = 43; 
      lengthBase[i++] = 51; 
      lengthBase[i++] = 59;
      lengthBase[i++] = 67; 
      lengthBase[i++] = 83; 
      lengthBase[i++] = 99; 
      lengthBase[i++] = 115; 
      lengthBase[i++] = 131; 
      lengthBase[i++] = 163; 
      lengthBase[i++] = 195; 
      lengthBase[i++] = 227; 
      // Code 285 means exactly 258, which is why its extra-bit count is 0.
      lengthBase[i++] = 258;

      i = 0;
      lengthExtra[i++] = 0; 
      lengthExtra[i++] = 0; 
      lengthExtra[i++] = 0; 
      lengthExtra[i++] = 0;
      lengthExtra[i++] = 0; 
      lengthExtra[i++] = 0;
      lengthExtra[i++] = 0; 
      lengthExtra[i++] = 0;
      lengthExtra[i++] = 1;
      lengthExtra[i++] = 1; 
      lengthExtra[i++] = 1; 
      lengthExtra[i++] = 1; 
      lengthExtra[i++] = 2; 
      lengthExtra[i++] = 2; 
      lengthExtra[i++] = 2; 
      lengthExtra[i++] = 2;
      lengthExtra[i++] = 3; 
      lengthExtra[i++] = 3; 
      lengthExtra[i++] = 3; 
      lengthExtra[i++] = 3; 
      lengthExtra[i++] = 4; 
      lengthExtra[i++] = 4; 
      lengthExtra[i++] = 4; 
      lengthExtra[i++] = 4; 
      lengthExtra[i++] = 5; 
      lengthExtra[i++] = 5; 
      lengthExtra[i++] = 5; 
      lengthExtra[i++] = 5; 
      lengthExtra[i++] = 0;

      i = 0;
      // Distances for codes 0 to 29. Example: code 4 gives base 5 with 1 extra bit, so distances 5
      // or 6.
      distBase[i++] =     1; distBase[i++] =     2; distBase[i++] =     3; distBase[i++] =     4; 
      distBase[i++] =     5; distBase[i++] =     7; distBase[i++] =     9; distBase[i++] =    13; 
      distBase[i++] =    17; distBase[i++] =    25; distBase[i++] =    33; distBase[i++] =    49; 
      distBase[i++] =    65; distBase[i++] =    97; distBase[i++] =   129; distBase[i++] =   193; 
      distBase[i++] =   257; distBase[i++] =   385; distBase[i++] =   513; distBase[i++] =   769; 
      distBase[i++] =  1025; distBase[i++] =  1537; distBase[i++] =  2049; distBase[i++] =  3073; 
      distBase[i++] =  4097; distBase[i++] =  6145; distBase[i++] =  8193; distBase[i++] = 12289; 
      distBase[i++] = 16385; distBase[i++] = 24577;

      i = 0;
      distExtra[i++] =  0; distExtra[i++] =  0; distExtra[i++] =  0; distExtra[i++] =  0;
      distExtra[i++] =  1; distExtra[i++] =  1; distExtra[i++] =  2; distExtra[i++] =  2;
      distExtra[i++] =  3; distExtra[i++] =  3; distExtra[i++] =  4; distExtra[i++] =  4;
      distExtra[i++] =  5; distExtra[i++] =  5; distExtra[i++] =  6; distExtra[i++] =  6;
      distExtra[i++] =  7; distExtra[i++] =  7; distExtra[i++] =  8; distExtra[i++] =  8;
      distExtra[i++] =  9; distExtra[i++] =  9; distExtra[i++] = 10; distExtra[i++] = 10;
      distExtra[i++] = 11; distExtra[i++] = 11; distExtra[i++] = 12; distExtra[i++] = 12;
      distExtra[i++] = 13; distExtra[i++] = 13;

    }

  /**
   * Creates a new inflater.
   */
  public Inflater() 
    {
      initTables();
      bytesIn = 0; 
      bytesOut = 0;
      input = new BitReader();
      // 32768 bytes covers the largest distance the tables can produce: 24577 plus 13 extra bits,
      // 24577 + 8191 = 32768.
      window = new OutputWindow(32768);
      // Starts out waiting for the first block header.
      mode = 0;
    }

  /**
   * Returns true, if the inflater has finished.  This means, that no
   * input is needed and no output is possible.
   */
  public boolean isFinished()
    {
      // Finished needs both the end state and all output collected; mode 7 with bytes left still
      // reports false.
      return (mode == 7 && window.getAvailable() == 0);
    }
  
  /**
   * Returns the number of uncompressed bytes for the resultant
   * output.
   *
   * @return The number of bytes ready to be read
   * @see #needsInput
   **/
  public int available()
    {
      return window.getAvailable();
    }

  /**
   * Returns true, if the input buffer is empty.
   */
  public boolean needsInput()
    {
      return input.isEmpty();
    }

  private boolean decodeWindow()
    {
      int lengthCode;
      int distCode;

      int free = window.getFreeSpace();

      // 258 is the longest single copy, so at least that much room is kept before each symbol is
      // decoded.
      while (free >= 258)
        {
          // Decode next symbol

          switch (subState)
            {
            case 10:
              // Symbols 0 to 255 are literal bytes and go straight to the window.
              while (((lengthCode = litLenTree.getSymbol(input)) & ~0xff) == 0)
                {
                  window.write(lengthCode);
                  // Returning with the state still 10 lets the next call resume once output has
                  // been drained.
                  if (--free < 258)
                    {
                      return true;
                    }
                }

              // -1 means the input ran out mid-symbol; the state is kept so the same step retries
              // after more input.
              if (lengthCode == -1)
                {
                  return false;
                }

              // Symbol 256 ends the block; the next decode call reads a new header.
              if (lengthCode == 256)
                {
                  mode = 0;
                  return true;
                }
              
              copyLength = lengthBase[lengthCode - 257];
              pendingBits = lengthExtra[lengthCode - 257];
              subState = 11;

            // The cases fall through on purpose, so one call can decode a whole length/distance
            // pair when input allows.
            case 11: 
              // inlined readBits
              if (pendingBits > 0) 
                {
                  int extra;
                  extra = input.peekBits(pendingBits);
                  // Negative means too few bits are buffered. Bits are skipped only after a
                  // successful peek, so nothing is lost on retry.
                  if (extra < 0) 
                    {
                      return false;
                    }
                  copyLength += extra;
                  input.skipBits(pendingBits);
                }

              subState = 12;
              
            case 12:                  
              distCode = distTree.getSymbol(input);
              if (distCode == -1) 
                {
                  return false;
                }
              
              copyDist = distBase[distCode];
              pendingBits = distExtra[distCode];
              subState = 13;
              
            case 13:
              // inlined readBits
              if (copyLength > free) 
                {
                  return true;
                }

              if (pendingBits > 0) 
                {
                  int extra;
                  extra = input.peekBits(pendingBits);
                  if (extra < 0) 
                    {
                      return false;
                    }
                  copyDist += extra;
                  input.skipBits(pendingBits);
                }

              // Copies copyLength bytes starting copyDist bytes back; the source may overlap the
              // bytes being written.
              window.repeat(copyLength, copyDist);
              free -= copyLength;
              subState = 10;
              break;
            }
          
        }
      
      return true;
    }

  protected boolean decode()
       throws AppException
    {
      try
        {   
          switch (mode)
            {
            case 0: /* waiting for block header */
              {
                if (lastBlock)
                  {
                    // The block flagged as last has already been handled, so no further header is
                    // read.
                    mode = 7;
                    return false;
                  }

                // Three header bits: the low bit flags the last block, and the upper two select
                // stored, fixed or dynamic.
                int blockType = input.readBits(3);
                if (blockType == -1)
                  {
                    return false;
                  }

                lastBlock = ((blockType & 1) == 1);

                switch (blockType >> 1)
                  {
                  case 0: /* stored block */
                    {
                      // Stored block lengths start on a byte boundary, so the remaining bits of
                      // the current byte are dropped.
                      input.alignToByte();
                      mode = 1;
                      return true;
                    }

                  case 1: /* fixed block */
                    {
                      litLenTree = HuffmanDecoder.getFixedLitLenTree();
                      distTree = HuffmanDecoder.getFixedDistTree();
                      subState = 10;
                      mode = 8;
                      return true;
                    }

                  case 2: /* dynamic block */
                    {
                      mode = 6;
                      dynamicBlock = new DynamicBlock();
                      return true;
                    }

                  default: /* illegal block type */
                    {
                      throw new AppException(101,"Unknown block type.");
                    }
                  }
              }

            case 1: /* stored block */
              {
                // Cases 1 to 3 fall through. Each saves its mode before the next read, so a call
                // that runs short of input resumes at the same step.
                storedLength = input.readBits(16);
                if (storedLength == -1) 
                  {
                    return false;
                  }

                mode = 2;
              }

            case 2: /* stored block.  second part */
              {
                int nlen = input.readBits(16);
                if (nlen == -1) {
                  return false;
                }

                // The second length must be the ones' complement of the first. Example: length 5
                // (0x0005) needs 0xFFFA.
                if (nlen != (storedLength ^ 0xffff))
                  {
                    throw new AppException(101,"Bad length.");
                  }
                
                mode = 3;
              }
              
            case 3:
              { 
                // May copy fewer bytes than asked, limited by input and window space; the rest is
                // copied on later calls.
                int count = window.copyStored(input, storedLength);
                
                storedLength -= count;
                if (storedLength == 0)
                  {
                    mode = 0;
                    return true;
                  }

                // Only continue while input remains.

                return !input.isEmpty();
              }
              
            case 6: /* scanning dynamic block */
              {
                // False means more input is needed; the dynamic header decoder keeps its own
                // progress.
                if (!dynamicBlock.decode(input)) 
                  {
                    return false;
                  }
                
                litLenTree = dynamicBlock.buildLitLenTree();
                distTree = dynamicBlock.buildDistTree();
                
                mode = 8;
                subState = 10;
              }

            // Entered by fall-through from case 6 once both trees are built.
            case 8: /* decoding block */
              {
                return decodeWindow();
              }

            case 7: /* finished */
              {
                return false; /* eof */
              }
              
            default:
              {
                // Any mode other than the listed states ends decoding with code 199.
                throw new AppException(199,"End of case statement!"); 
              }
            }
          
        }
      catch (AppException ex) { throw ex; }
      catch (Exception ex)
        {
          // AppException passes through unchanged. Any other exception, such as a table index out
          // of range from a bad code, becomes code 101.
          throw new AppException(101,"Error decoding compressed data.");
        }
    }

  /**
   * Sets the input.
   */
  public void setInput(byte[] buf, int off, int len)
    throws AppException
    {
      input.setInput(buf, off, len);
      // Counts bytes handed in, not bytes consumed.
      bytesIn += len;
    }

  /**
   * Inflate the compressed stream decompressed data into the output buffer.  
   * The contents of the output buffer are modified directly. Use available if
   * you'd like to know the length of the inflated data.  If this returns 0, 
   * you probably need to use needsInput(), or use isFinished() to see if there
   * is any data left to inflate.
   */

  public int inflate(byte[] buf, int pos, int count)
    throws AppException
    {
      if (count <= 0) 
        {
          // A zero or negative count is refused, so a return of 0 can only mean no output was
          // ready.
          throw new AppException(199,"Can't inflate <= 0 bytes of input!");
        }

      boolean more = false;
      int result = 0;
      int read = 0;
      do 
        {
          // Pending output is drained before decoding more, which frees window space for
          // decodeWindow.
          read = window.copyOutput(buf, pos, count);
          pos += read;
          result += read;
          bytesOut += read;
          count -= read; 

          if (count == 0) 
            {
              return result;
            }

          // Stops when decode makes no progress and nothing is left to copy. A result below the
          // requested count means more input is needed or the stream has ended.
          more = decode() || (window.getAvailable() > 0);
        }
      while (more);

      return result;
    }

  /**
   * Returns the number of bytes remaining in the input buffer.
   */
  public int getRemaining()
  {
    return input.getRemainingBytes();
  }

  public byte[] takeOutput(int byteCt)
  {
    // Clamped to the bytes left in the input, so the array may be shorter than asked.
    if (byteCt > getRemaining())
    {
      byteCt = getRemaining();
    }

    byte[] b = new byte[byteCt];

    // The raw bytes after the compressed data start on a byte boundary, so partial bits are
    // discarded first.
    input.alignToByte();

    input.readBytes(b,0,b.length);

    return b;
  }

  public void reportEarlyEnd()
  {
    throw new AppException(150,"Deflated stream ends early.");
  }

}
