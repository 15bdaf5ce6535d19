package ZaldaRia;

import java.io.IOException;

/**
 * Byte output whose earlier regions can be revisited through named marks (headers patched after the fact).
 */
interface MarkableOutput
{
  void writeBytes(byte[] buffer, int offset, int length) throws IOException;

  void writeByte(int value) throws IOException;

  void flush() throws IOException;

  void close() throws IOException;

  boolean isCompleted();

  void setMark(String name) throws IOException;

  boolean seekMark(String name) throws IOException;

  void truncate() throws IOException;

  void resetToMark() throws IOException;

  void setCloseOnFinish(boolean value);
}
