package ZaldaRia;

/** The values of one table slot (length, flags, link to a sub-block) held apart from the memory block. */
class SlotEntry {
  public short length;
  public short flags;
  public Pointer base;

  public SlotEntry() {
  }

  public SlotEntry(SlotRef slot) {
    length = slot.getLength();
    flags = slot.getFlags();
    base = slot.getSubRef();
  }

  /**
   * Field copy: base is shared, so both entries link to the same sub-block.
   */
  public SlotEntry duplicate() {
    SlotEntry copy = new SlotEntry();
    copy.length = length;
    copy.flags = flags;
    copy.base = base;
    return copy;
  }
}
