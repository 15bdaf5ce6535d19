package ZaldaRia;

/** A position (in 16-bit units) inside a MemoryBlock. */
class Pointer {
  protected MemoryBlock block;
  protected int position;

  public Pointer(MemoryBlock block, int position) {
    this.block = block;
    this.position = position;
  }

  public int getOffset() {
    return position;
  }

  public void advance(int units) {
    position += units;
  }
}
