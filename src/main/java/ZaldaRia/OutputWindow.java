package ZaldaRia;

/**
 * Sliding output window of the inflater: holds decoded bytes until they are copied out and serves back-references.
 */
class OutputWindow
{
  private byte[] window;
  private int mask;
  private int end = 0;     // next write position
  private int filled = 0;  // bytes written but not yet copied out

  /** size must be a power of two (32768 for deflate). */
  public OutputWindow(int size)
  {
    this.window = new byte[size];
    this.mask = size - 1;
  }

  public int getAvailable()
  {
    return this.filled;
  }

  public int getFreeSpace()
  {
    return this.window.length - this.filled;
  }

  public void write(int b)
  {
    if (this.filled++ == this.window.length)
      throw new AppException(199, "Output window is full.");
    this.window[this.end++] = (byte)b;
    this.end &= this.mask;
  }

  /** Copies length bytes that start distance bytes back (they may overlap the bytes being written). */
  public void repeat(int length, int distance)
  {
    if (distance <= 0 || distance > this.window.length)
      throw new AppException(101, "Invalid distance " + distance + ".");
    if ((this.filled += length) > this.window.length)
      throw new AppException(199, "Output window is full.");
    int from = (this.end - distance) & this.mask;
    while (length-- > 0) {
      this.window[this.end] = this.window[from];
      this.end = (this.end + 1) & this.mask;
      from = (from + 1) & this.mask;
    }
  }

  /** Copies up to len bytes of a stored block from the input; returns the number copied. */
  public int copyStored(BitReader in, int len)
  {
    len = Math.min(Math.min(len, getFreeSpace()), in.getRemainingBytes());
    int copied;
    int tail = this.window.length - this.end;
    if (len > tail) {
      copied = in.readBytes(this.window, this.end, tail);
      if (copied == tail)
        copied += in.readBytes(this.window, 0, len - tail);
    }
    else {
      copied = in.readBytes(this.window, this.end, len);
    }
    this.end = (this.end + copied) & this.mask;
    this.filled += copied;
    return copied;
  }

  /** Copies up to len decoded bytes, oldest first, into buf; returns the number copied. */
  public int copyOutput(byte[] buf, int off, int len)
  {
    if (len > this.filled) len = this.filled;
    int start = (this.end - this.filled) & this.mask;
    int first = Math.min(len, this.window.length - start);
    System.arraycopy(this.window, start, buf, off, first);
    System.arraycopy(this.window, 0, buf, off + first, len - first);
    this.filled -= len;
    return len;
  }
}
