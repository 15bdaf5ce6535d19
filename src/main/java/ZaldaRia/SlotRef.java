package ZaldaRia;

/**
 * Views one slot of a MemoryBlock at a fixed offset: length at offset, flags at offset + 1, and a
 * sub-reference at offset + 2, where page 0 means none.
 */
class SlotRef {
	private MemoryBlock memory;
	int offset;
	
	public SlotRef(MemoryBlock memory, int offset) {
		this.memory = memory;
		this.offset = offset;
	}
	
	public SlotRef copy() { return new SlotRef(memory, offset); }	
	
	public short getLength() { 
		return (short)memory.getChar(offset); 
	}
	public void setLength(short value) { 
		memory.setChar(offset, (char)value);  
	}
	public short getFlags() { 
		return (short)memory.getChar(offset + 1); 
	}  
	public void setFlags(short value) { 
		memory.setChar(offset + 1, (char)value);  
	}
	public void addToFlags(short value) {
		setFlags((short)(getFlags() + value));
	}
	public Pointer getSubRef() { 
		int page = (int)memory.getLong(offset + 2);
		if (page == 0) {
			return null;
		}
		return new Pointer(memory, page);
	}
	public void setSubRef(Pointer ref) { 
		// Null is stored as 0, which getSubRef turns back into null.
		memory.setLong(offset + 2, ref == null? 0L : ref.getOffset());
	}	
	
	public TableCursor asTableCursor() { 
		return new TableCursor(memory, offset); 
	}
}
