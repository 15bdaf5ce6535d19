package ZaldaRia;

/**
 * Represents one buffer with name value pair and specified encoding.
 */
public class 
EncodedBuffer extends ConnectionSettings 
{
	private String name;
	private EncodedText buffer;
	private String description;
	
	/**
	 * Creates empty buffer without name.
	 */
	public
	EncodedBuffer()
	{
		// The name, text and description start as empty strings, not null.
		this("", "", "");
	}
	
	/**
	 * Creates text buffer without description.
	 */
	public
	EncodedBuffer(String name, String text)
	{
		this(name, text, "");
	}
	
	/**
	 * Creates text buffer with the specified parameters.
	 */
	public
	EncodedBuffer(String name, String text, String description)
	{
		// The text is always held under UTF8. The encoding is set before the text, the same order
		// clone() uses.
		this.buffer = new EncodedText();
		this.name = name;
		this.buffer.setEncoding("UTF8");
		this.buffer.setText(text);
		this.description = description;
	}
	
	/**
	 * Returns the name of the buffer.
	 */
	public String
	getName()
	{
		return this.name;
	}
	
	/**
	 * Returns the text buffer.
	 */
	public String
	getText()
	{
		return this.buffer.getText();
	}
	
	/**
	 * Returns the bytes of the buffer.
	 */
	public byte[]
	getBytes(int offset, int length)
	{
		// Converts (offset, length) into the (start, end) pair that EncodedText takes; offset 4
		// and length 10 become 4..14.
		return this.buffer.getBytes(offset, offset + length);
	}
	
	/**
	 * Returns the size of the buffer in bytes.
	 */
	public int
	size()
	{
		return this.buffer.size();
	}
	
	/**
	 * Returns the description for the buffer.
	 */
	public String
	getDescription()
	{
		return this.description;
	}
	
	/**
	 * Sets the name for the buffer.
	 */
	public void
	setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Sets the text for the buffer.
	 */
	public void
	setText(String text)
	{
		this.buffer.setText(text);
	}
	
	/**
	 * Sets the description for the buffer.
	 */
	public void
	setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Implements clone method for EncodedBuffer.
	 */
	@Override
	public Object
	clone()
		throws CloneNotSupportedException 
	{
		// super.clone() would leave both objects sharing one EncodedText. The copy gets its own,
		// so setText on one does not change the other.
		EncodedBuffer copy = (EncodedBuffer) super.clone();
		copy.buffer = new EncodedText();
		copy.buffer.setEncoding("UTF8");
		copy.buffer.setText(this.buffer.getText());
		return copy;
	}
}
