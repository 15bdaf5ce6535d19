/*
 * Growable char buffer. append stores a char and then doubles the capacity once the buffer is
 * full, so after an append at least one free slot remains; clear only resets the length.
 */
package ZaldaRia;

class CharStringBuilder {
	private char[] buffer = null;
	private int length = 0;
	private int capacity = 0;

	public CharStringBuilder() {
		this(16);
	}

	public CharStringBuilder(int sz) {
		this.buffer = new char[sz];
		this.capacity = sz;
	}

	private void grow() {
		// Doubling past Integer.MAX_VALUE wraps negative, so the capacity is clamped.
		this.capacity = this.capacity * 2;
		if (this.capacity < 0)
			this.capacity = Integer.MAX_VALUE;

		char[] temp = new char[this.capacity];
		System.arraycopy(this.buffer, 0, temp, 0, this.length);

		this.buffer = temp;
	}

	public void append(char c) {
		this.buffer[this.length++] = c;
		if (this.length == this.capacity)
			grow();
	}

	public int size() {
		return this.length;
	}

	public void clear() {
		this.length = 0;
	}

	@Override
	public String toString() {
		return new String(this.buffer, 0, this.length);
	}
	
	/**
	 * Both bounds are clamped. With length 5, substring(-2, 100) returns all five chars and
	 * substring(3, 1) returns "".
	 */
	public String substring(int i, int j) {
		if (i < 0)
			i = 0;
		if (j > this.length)
			j = this.length;
		
		if (j <= i)
			return "";
		
		return new String(this.buffer, i, j - i);
	}
}
