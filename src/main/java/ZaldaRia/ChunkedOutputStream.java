/*
 * Collects written bytes in the inherited buffer and forwards them to a packet sink in batches of
 * at least 4096 bytes.
 */
package ZaldaRia;

import java.io.IOException;

class ChunkedOutputStream
  extends PacketWriter
{
  public static final int BUFFER_LIMIT = 4096;
  private PacketSink target;
  
  public ChunkedOutputStream(PacketSink target)
  {
    this.target = target;
  }
  
  @Override
  public byte[] toPacket(byte b)
  {
    return null;
  }
  
  @Override
  public void writeBytes(byte[] b)
    throws IOException
  {
    super.writeBytes(b);
    // hand the buffered data on once it reaches the limit
    if (this.buffer.size() >= BUFFER_LIMIT)
    {
      this.target.send(this.buffer.toByteArray());
      this.buffer.reset();
    }
  }
}
