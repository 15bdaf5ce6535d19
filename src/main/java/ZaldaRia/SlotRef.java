package ZaldaRia;

class SlotRef {
	private MemoryBlock memory;
	int offset;
	
	public SlotRef(MemoryBlock memory, int offset) {
		this.memory = memory;
		this.offset = offset;
	}
	
	public SlotRef copy() { return new SlotRef(memory, offset); }	
	
	public short getFirst() { 
		return (short)memory.getChar(offset); 
	}
	public void setFirst(short value) { 
		memory.setChar(offset, (char)value);  
	}
	public short getSecond() { 
		return (short)memory.getChar(offset + 1); 
	}  
	public void setSecond(short value) { 
		memory.setChar(offset + 1, (char)value);  
	}
	public void addToSecond(short value) {
		setSecond((short)(getSecond() + value));
	}
	public Pointer getSubRef() { 
		int page = (int)memory.getLong(offset + 2);
		if (page == 0) {
			return null;
		}
		return new Pointer(memory, page);
	}
	public void setSubRef(Pointer ref) { 
		memory.setLong(offset + 2, ref == null? 0L : ref.getOffset());
	}	
	
	public TableCursor asTableCursor() { 
		return new TableCursor(memory, offset); 
	}
}
