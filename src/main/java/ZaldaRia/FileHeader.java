/*
 * A mutable record of header values, held in public fields that readers and writers set directly.
 * It has numeric slots, four flag bytes, strings, an entry array and byte buffers. Its methods
 * only pull bit fields out of the flag bytes, and each result is returned as a small byte.
 */
package ZaldaRia;

class FileHeader {
  public long value1 = 0;
  public long value2 = 0;
  public long value3 = 0;
  public long value4 = 0;
  public long value5 = 0;
  public long value6 = 0;
  /**
   * flags is split into single bits 0, 1, 4, 5, 6 and 7, plus a two-bit field in bits 2 and 3.
   */
  public byte flags = (byte)0;
  public byte flagsH = (byte)0;
  public byte flagsI = (byte)0;
  public byte flagsJ = (byte)0;
  public int intValue = 0;
  /**
   * bytes4 and bytes6 start allocated at fixed lengths of 4 and 6. The other reference fields stay
   * null until something assigns them.
   */
  public byte[] bytes4 = new byte[4];
  public String text1 = null;
  public String text2 = null;
  public String text3 = null;
  public String text4 = null;
  public String text5 = null;
  public HeaderEntry[] entries = null;
  public String text6 = null;
  public String text7 = null;
  public String text8 = null;
  public byte[] bytes6 = new byte[6];
  public byte[] data = null;
  public String text9 = null;
  public String text10 = null;
  public long value7 = 0;

  /**
   * The byte is widened to an int with sign extension before any shift. Masking the result still
   * yields the right bit. For example, flags = (byte)0x80 becomes 0xFFFFFF80, and after shifting
   * right by 7 and masking with 1 the result is 1.
   */
  public byte getFlagBit0(){
    return (byte)(1 & flags);
  }
  public byte getFlagBit1(){
    return (byte)(1 & (flags>>>1));
  }
  /**
   * Returns a value from 0 to 3. For example, flags = 0x0C gives (0x0C >>> 2) & 3 = 3.
   */
  public byte getFlagBits2(){
    return (byte)(3 & (flags>>>2));
  }
  public byte getFlagBit4(){
    return (byte)(1 & (flags>>>4));
  }
  public byte getFlagBit5(){
    return (byte)(1 & (flags>>>5));
  }
  public byte getFlagBit6(){
    return (byte)(1 & (flags>>>6));
  }
  public byte getFlagBit7(){
    return (byte)(1 & (flags>>>7));
  }
  public byte getFlagsHBit0(){
    return (byte)(1 & flagsH);
  }
  public byte getFlagsHBit1(){
    return (byte)(1 & (flagsH>>>1));
  }
  public byte getFlagsHBit2(){
    return (byte)(1 & (flagsH>>>2));
  }
  public byte getFlagsHBit3(){
    return (byte)(1 & (flagsH>>>3));
  }
  /**
   * Takes bits 4 to 6 as a value from 0 to 7. For example, flagsH = 0x50 gives 5.
   */
  public byte getFlagsHBits4to6(){
    return (byte)(7 & (flagsH>>>4));
  }
  public byte getFlagsHBit7(){
    return (byte)(1 & (flagsH>>>7));
  }
  /**
   * Returns the low four bits, a value from 0 to 15.
   */
  public byte getFlagsINibble(){
    return (byte)(15 & flagsI);
  }
  public byte getFlagsIBit4(){
    return (byte)(1 & (flagsI>>>4));
  }
  public byte getFlagsIBit5(){
    return (byte)(1 & (flagsI>>>5));
  }
  public byte getFlagsJBit0(){
    return (byte)(1 & flagsJ);
  }
  public byte getFlagsJBit1(){
    return (byte)(1 & (flagsJ>>>1));
  }
  public byte getFlagsJBit2(){
    return (byte)(1 & (flagsJ>>>2));
  }
  public byte getFlagsJBit3(){
    return (byte)(1 & (flagsJ>>>3));
  }
  public byte getFlagsJBit4(){
    return (byte)(1 & (flagsJ>>>4));
  }
}
