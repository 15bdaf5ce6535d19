package ZaldaRia;

import java.io.IOException;
import java.io.InputStream;

/**
 * An internal class used to decode streams.
 */
public class DecodingInputStream extends InputStream implements ReadCounter {

	/**
	 * closeUnderlying starts out false, so close() leaves the source open unless this is set to
	 * true.
	 */
	public void setCloseUnderlying(boolean value){
		closeUnderlying = value;
	}
	
	/**
	 * Creates a new instance of DecodingInputStream
	 */
	public DecodingInputStream(InputStream src) {
    source = src;
		// No checksum is created here, so read() skips CRC updates and close() skips the check.
		decoder = new Inflater();
		inputLength = 0;
		inputBuffer = new byte[4096];
		closed = false;
	}

	/**
	 * Creates a new instance of DecodingInputStream
	 */
	public DecodingInputStream(InputStream src, Inflater d, int bufferSize) {
    source = src;
		decoder = d;
		inputLength = 0;
		inputBuffer = new byte[bufferSize];
    expectedChecksum = 0;
		closed = false;
	}

  /**
	 * Creates a new instance of DecodingInputStream
	 */
	public DecodingInputStream(InputStream src, Inflater d, int bufferSize, int checksum, boolean compression) {
    source = src;
		decoder = d;
		inputLength = 0;
		inputBuffer = new byte[bufferSize];
		// A checksum is kept only when compression is true. Otherwise expectedChecksum stays 0 and
		// close() never verifies anything.
		if (compression) {
			this.checksum = new CrcChecksum();
			expectedChecksum = checksum;
		}
		closed = false;
	}

	/**
	 * Returns 0 once the decoder has finished, 1 otherwise.
	 *
	 * @throws  java.io.IOException  if this input stream has been closed by
	 *                               invoking its {@link #close()} method.
	 */
	public int available() throws IOException {
		if (closed)
			throw new IOException("Input stream was already closed.");
		
		// A result of 1 is only a hint that output may follow. The next read may still block on
		// the source.
		return decoder.isFinished() ? 0 : 1;
	}

	/**
	 * Closes this input stream. The checksum is verified when one is expected,
	 * and the underlying stream is closed only if requested.
	 *
	 * @throws  IOException  if the checksum is incorrect or an I/O error occurs.
	 */
	public void close() throws IOException {
		if (closed) return;

		try {
			// Validate checksum
			if (expectedChecksum != 0 && checksum != null && ((expectedChecksum & 0xFFFFFFFFL) != checksum.getValue())) throw new AppException(127, "The CRC checksum is incorrect.");

			// Notify subclasses once the decoder has finished
			if (decoder.isFinished())
				onStreamEnd();
		}
		finally {
			// This runs even when the checksum check throws, so the stream is always marked
			// closed. A second close() returns at once without checking again.
			if (closeUnderlying)
				source.close();
			closed = true;
		}
	}

	/**
	 * Returns the bytes read, 0 if the source gave none, or -1 at its end. totalRead counts raw
	 * input bytes, not decoded output.
	 */
	protected int fillBuffer() throws IOException {
		// Read more bytes from input stream
		inputLength = source.read(inputBuffer, 0, inputBuffer.length);
		if (inputLength > 0) totalRead += inputLength;
			
		// A count of 0 still reaches setInput, with an empty range.
		if (inputLength < 0)
			// End of input; let the decoder finish
			decoder.reportEarlyEnd();
		else if (inputLength > -1)
			// Decode bytes that we have read
			decoder.setInput(inputBuffer, 0, inputLength);

		return inputLength;
	}

	
	/**
	 * Reads the next byte of data from the input stream. The value byte is
	 * returned as an <code>int</code> in the range <code>0</code> to
	 * <code>255</code>. If no byte is available because the end of the stream
	 * has been reached, the value <code>-1</code> is returned.
	 *
	 * @return     the next byte of data, or <code>-1</code> if the end of the
	 *             stream is reached.
	 * @throws  IOException  if an I/O error occurs.
	 */
	public int read() throws IOException {
		// A 0 result from the array read, which is possible when returnZeroOnEmpty is set, also
		// comes back here as -1.
		if (this.read(singleByte, 0, 1) > 0)
			return (singleByte[0] & 255);
		else
			return -1;
	}

	/**
	 * Reads up to <i>length</i> decoded bytes into <i>buffer</i>, starting at
	 * <i>offset</i>, reading more input from the underlying stream as needed.
	 *
	 * @param      buffer     the buffer into which the data is read.
	 * @param      offset   the start offset in <code>buffer</code>
	 *                   at which the data is written.
	 * @param      length      the maximum number of bytes to read.
	 * @return     the number of bytes read, <code>-1</code> if the end of the
	 *             stream is reached, or <code>0</code> if zero is to be
	 *             returned on empty reads and no input was available.
	 * @throws  IOException  if the input stream has been closed, or if some
	 * other I/O error occurs.
	 * @throws  ArrayIndexOutOfBoundsException  if <code>offset</code> is negative
	 * or <code>offset + length</code> is greater than <code>buffer.length</code>.
	 */
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (closed)
			throw new IOException("Input stream was already closed.");

		int n = 0;
		if (offset < 0 || offset + length > buffer.length)
			throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");

		while (true) {
			// Decode from existing buffer
			n = decoder.inflate(buffer, offset, length);
      // The CRC covers decoded bytes, and only the ones actually handed out by read. Bytes the
      // caller never reads are not included.
      if (checksum != null) checksum.update(buffer, offset, n);
      
			if (n > 0)
				return n;

			// Verify stream end and return
			if (decoder.isFinished()){
				// Done; return -1
				return -1;
			} else if (decoder.needsInput()) {
				try {
				    	// Without returnZeroOnEmpty, an empty fill just loops and decodes again.
				    	if (fillBuffer() == 0 && returnZeroOnEmpty){
				    		return 0;
				    	}
				} catch (AppException ex) {
					if (n > 0)
						return n;
					else
						throw ex;
				}
			} else {
				// The decoder has produced nothing, has not finished and wants no input. This
				// throws rather than looping forever.
				throw new AppException(199, "Internal error.");
			}
		}
	}

	/**
	 * Skipped bytes go through read(), so the decoder and checksum advance as for a normal read.
	 * For example, skip(2500) reads 1000, 1000 and then 500.
	 */
	public long skip(long n) throws IOException {
		long original = n;
		byte[] b = new byte[1000];
		int x;
		while (n > 0 && (x = read(b, 0, n > 1000 ? 1000 : (int)n)) > 0) {
			n = n - x;
			if (n == 0)
				return original;
		}
		// Near the end of the stream this returns fewer than n.
		return (original - n);
	}

	public long getTotalRead(){
		return totalRead;
	}

	public void setReturnZeroOnEmpty(boolean val){
		returnZeroOnEmpty = val;
	}
    
	/**
	 * Reads straight from the source and bypasses the decoder. totalRead still counts each of the
	 * 4 bytes.
	 */
	protected int readTrailerInt() throws IOException {
		byte[] buffer = new byte[4];

		for (int i = 0; i < 4; i++) {
			int result = this.source.read();
			if (result == -1)
				throw new IOException("Could not read from underlying input stream.");
			totalRead++;
			buffer[i] = (byte)result;
		}

		return decodeLittleEndian(buffer, 0, 4);
	}

	/**
	 * Little-endian: bytes 01 02 03 04 give 0x04030201. Past 4 bytes, the high bytes shift out of
	 * the int.
	 */
	protected int decodeLittleEndian(byte[] data, int offset, int length) throws IOException {
		int result = 0;
		for (int i = length - 1; i >= 0; i--)
			result = (result << 8) + (data[offset + i] & 255);
		return result;
	}

	/**
	 * Hook that close() calls only after the decoder reports it has finished.
	 */
	protected void onStreamEnd() throws IOException {
	
	}

	/**
	 * Consumes exactly one header byte, and fails only if the source is already at its end.
	 */
	protected void readHeader() throws IOException {
		if (source.read() == -1)
			throw new AppException(102, "The header is invalid.");
		totalRead++;
	}

	protected byte[] readFooter(int expectedLength) throws AppException {
		byte[] tagBuffer = new byte[expectedLength];

		// Read decoded bytes
		byte[] tagBytes = decoder.takeOutput(expectedLength);
		System.arraycopy(tagBytes, 0, tagBuffer, 0, tagBytes.length);
		
		if (tagBytes.length < expectedLength) {
			// Read rest of bytes from stream
			try {
				for (int i = tagBytes.length; i < expectedLength; i++) {
				    	int result = this.source.read();
				    	if (result == -1)
					    	throw new AppException(127, "The footer is truncated or absent.");
                    totalRead++;
				    	tagBuffer[i] = (byte)result;
				}
			} catch (IOException ex) {
				// Report an incomplete footer
				throw new AppException(127, "The footer is truncated or absent.");
			}
		}

		return tagBuffer;
	}

	protected Inflater decoder;
	protected byte[] inputBuffer;
	protected int inputLength;
	protected InputStream source;
	protected long totalRead = 0;
	protected boolean closed;
  protected ChecksumAlgorithm checksum = null;
  int expectedChecksum = 0;
	private byte[] singleByte = new byte[1];
	protected boolean closeUnderlying = false;
	private boolean returnZeroOnEmpty = false;
}
