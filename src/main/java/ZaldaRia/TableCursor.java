/*
 * Each accessor works on the SlotEntry of a detached cursor or, for an attached cursor, on the
 * SlotRef handle at the current byte position. Movement methods step position in multiples of six
 * and keep the handle's offset in step. copy and offset build new cursors through the attached
 * constructor, which share the same entry and detached flag.
 */
package ZaldaRia;

// Walks a table of 6-byte slots; a detached cursor works on a single in-memory entry instead.
class TableCursor extends Pointer {
    private SlotEntry entry;
    private boolean detached;
    private SlotRef handle = null;

    public TableCursor(SlotEntry entry) {
        // A detached cursor has no block and position -1, and its handle stays null.
        super(null, -1);
        this.entry = entry;
        detached = true;
        block = null;
    }

    public TableCursor(MemoryBlock root, int index) {
        super(root, index);
        handle = new SlotRef(root, index);
    }

    /**
     * Offsets count slots, not bytes, so position 12 with offset 2 addresses byte 24.
     */
    public SlotRef slot(int offset) {
        return new SlotRef(block, position + (offset * 6));
    }

    /**
     * Copies flags, length and sub-reference into the addressed slot field by field; record itself
     * is not kept.
     */
    public void writeSlot(int offset, SlotRef record)  {
        SlotRef slot = new SlotRef(block, position + (offset * 6));
        slot.setFlags(record.getFlags());
        slot.setLength(record.getLength());
        slot.setSubRef(record.getSubRef());
    }

    public short getLength() {
        if (detached)
            return entry.length;
        else
            return handle.getLength();
    }

    public void setLength(short value) {
        if (detached)
            entry.length = value;
        else
            handle.setLength(value);
    }

    public short getFlags() {
        if (detached)
            return entry.flags;
        else
            return handle.getFlags();
    }

    public short setFlags(short value) {
        if (detached)
            this.entry.flags = value;
        else
            handle.setFlags(value);
        return value;
    }

    /**
     * The sum is computed as an int and cast back to short, so 32767 plus 1 wraps to -32768.
     */
    public void addFlags(short value) {
        setFlags((short) (getFlags() + value));
    }

    public SlotEntry getEntry() {
        if (detached)
            return entry.duplicate();
        else
            return new SlotEntry(handle);
    }

    /**
     * The fields are written in the same order as in writeSlot: flags, length, then base as the
     * sub-reference.
     */
    public void setEntry(SlotEntry value) {
        if (detached) {
            entry.flags = value.flags;
            entry.length = value.length;
            entry.base = value.base;
        }
        else {
            handle.setFlags(value.flags);
            handle.setLength(value.length);
            handle.setSubRef(value.base);
        }
    }

    public Pointer getBase() {
        if (detached)
            return entry.base;
        else
            return handle.getSubRef();
    }

    public Pointer setBase(Pointer base) {
        if (detached)
            entry.base = base;
        else
            handle.setSubRef(base);
        return base;
    }

    /**
     * Moves one slot forward. A cursor without a handle gets one at the new position, and an
     * existing handle is moved there.
     */
    public TableCursor next() {
        position += 6;
        if (handle == null)
            handle = new SlotRef(block, position);
        else
            handle.offset = this.position;
        return this;
    }

    /**
     * Moves one slot back and binds a new handle at the new position.
     */
    public TableCursor previous() {
        position -= 6;
        handle = new SlotRef(block, position);
        if (handle == null)
            handle = new SlotRef(block, position);
        else
            handle.offset = this.position;
        return this;
    }

    /**
     * Steps count slots, so advance(-2) moves back 12 bytes.
     */
    @Override
    public void advance(int steps) {
        position = (position + (steps * 6));
        if (handle != null)
            handle.offset = this.position;
    }

    public SlotRef getHandle() {
        return handle;
    }

    /**
     * The copy is made with the attached constructor and then given this cursor's entry and
     * detached flag, so both cursors refer to one SlotEntry object.
     */
    public TableCursor copy() {
        TableCursor result = new TableCursor(block, position);
        result.entry = entry;
        result.detached = detached;
        return result;
    }

    /**
     * Works like copy but starts the given number of slots away, so steps 3 adds 18 bytes.
     */
    public TableCursor offset(int steps) {
        TableCursor result = new TableCursor(block, position + (steps * 6));
        result.entry = entry;
        result.detached = detached;
        return result;
    }

    /**
     * Drops slot semantics and returns a plain Pointer at the same block and byte position.
     */
    public static Pointer toBase(TableCursor cursor) {
        return new Pointer(cursor.block, cursor.position);
    }
}
