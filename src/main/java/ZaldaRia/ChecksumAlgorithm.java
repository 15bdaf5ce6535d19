package ZaldaRia;

/**
 * A running checksum over data (Adler-32, CRC-32): update, value and its 4 bytes.
 */
interface ChecksumAlgorithm
{
  void update(byte[] buffer, int offset, int length);

  long getValue();

  byte[] getBytes();
}
