package ZaldaRia;

import java.util.zip.CRC32;

/**
 * CRC-32 checksum (the JDK's CRC32) as a ChecksumAlgorithm.
 */
class CrcChecksum extends CRC32 implements ChecksumAlgorithm
{
  public byte[] getBytes()
  {
    long value = getValue();
    return new byte[] { (byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8), (byte)value };
  }
}
