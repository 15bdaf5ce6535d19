package ZaldaRia;

import java.io.ByteArrayOutputStream;

/**
 * Growable byte buffer for record serialization: 4-byte big-endian ints and raw bytes.
 */
class ByteWriter
{
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  public void writeInt(int value)
  {
    this.buffer.write(value >>> 24);
    this.buffer.write(value >>> 16);
    this.buffer.write(value >>> 8);
    this.buffer.write(value);
  }

  public void writeBytes(byte[] data)
  {
    this.buffer.write(data, 0, data.length);
  }

  public byte[] toByteArray()
  {
    return this.buffer.toByteArray();
  }
}
