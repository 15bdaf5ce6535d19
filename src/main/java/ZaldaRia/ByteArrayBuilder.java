package ZaldaRia;

import java.io.ByteArrayOutputStream;

/**
 * Collects bytes; with static helpers to compare and search byte arrays.
 */
class ByteArrayBuilder
{
  private ByteArrayOutputStream out = new ByteArrayOutputStream();

  public void append(byte[] data, int offset, int length)
  {
    out.write(data, offset, length);
  }

  public byte[] toByteArray()
  {
    return out.toByteArray();
  }

  /** True when len bytes of a from aOffset equal those of b from bOffset (false when either is too short). */
  public static boolean regionMatches(byte[] a, int aOffset, byte[] b, int bOffset, int len)
  {
    if (aOffset + len > a.length || bOffset + len > b.length) return false;
    for (int i = 0; i < len; i++)
      if (a[aOffset + i] != b[bOffset + i]) return false;
    return true;
  }

  /** Position of the first occurrence of pattern in data, or -1. */
  public static int indexOf(byte[] data, byte[] pattern)
  {
    for (int i = 0; i + pattern.length <= data.length; i++)
      if (regionMatches(data, i, pattern, 0, pattern.length)) return i;
    return -1;
  }
}
