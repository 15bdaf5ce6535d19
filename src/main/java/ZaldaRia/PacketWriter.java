package ZaldaRia;

import java.io.IOException;

interface PacketWriter {
  void setPacketSize(int packetSize);

  void flush(boolean ensureFlush) throws IOException;

  void writePacket(DataPacket packet) throws IOException, AppException;

  void startPacket() throws AppException, IOException;

  void setIncreaseSequence(boolean increaseSequence);

  void write(byte[] bytes, int offset, int length) throws IOException;

  void write(int value) throws IOException;

  void finishPacket() throws AppException, IOException;

  void close() throws IOException;

  void setCharset(String charset);

  void setTotalLength(long total);
}
