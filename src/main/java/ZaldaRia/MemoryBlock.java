package ZaldaRia;

import java.nio.ByteBuffer;

/** A block of memory addressed in 16-bit units (a char is one unit, a long four), kept in a ByteBuffer. */
class MemoryBlock {
  private final ByteBuffer buffer;

  public MemoryBlock(int units) {
    buffer = ByteBuffer.allocate(units * 2);
  }

  public char getChar(int unit) {
    return buffer.getChar(unit * 2);
  }

  public void setChar(int unit, char value) {
    buffer.putChar(unit * 2, value);
  }

  public long getLong(int unit) {
    return buffer.getLong(unit * 2);
  }

  public void setLong(int unit, long value) {
    buffer.putLong(unit * 2, value);
  }
}
