package ZaldaRia;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class is an InputStream that performs decompression including internal
 * buffering. The stream contains a footer, as commonly used for gzip files.
 *
 */
public class FooterInputStream
    extends InputStream
{

    protected InputStream in;
    protected Inflater decoder;
    protected byte[] buffer;
    protected int lastRead;
    protected boolean closed;
    protected long totalRead = 0;
    protected ChecksumAlgorithm checksum = null;
    /**
     * Zero turns off the checksum test in close.
     */
    int expectedChecksum = 0;
    /**
     * Reused by read() so single-byte reads allocate nothing.
     */
    private byte[] singleByte = new byte[1]; // used for read()
    protected boolean closeUnderlying = false;

    public void setCloseUnderlying(boolean closeUnderlying)
    {
        this.closeUnderlying = closeUnderlying;
    }

    /**
     * Create a FooterInputStream from input stream <code>in</code> with a
     * default-created decoder and a buffer size of 4096.
     *
     * @param in
     *        input stream to be read
     */
    public FooterInputStream(InputStream in)
    {
        this.in = in;
        decoder = new Inflater();
        lastRead = 0;
        buffer = new byte[4096];
        closed = false;
    }

    /**
     * Create an FooterInputStream from input stream <code>in</code> with a
     * decoder and a buffer size supplied to the constructor.
     *
     * @param in
     *        input stream to be read
     * @param decoder
     *        the decoder for decompressing data, is used as-is
     * @param size
     *        the internal buffer size
     */
    public FooterInputStream(InputStream in, Inflater decoder, int size)
    {
        this.in = in;
        this.decoder = decoder;
        lastRead = 0;
        buffer = new byte[size];
        expectedChecksum = 0;
        closed = false;
    }

    /**
     * Answers whether data is available for reading from this decoding stream.
     * This method doesn't read from the input stream.
     *
     * @return 0 if the decoder has finished, 1 otherwise.
     * @throws IOException
     */
    @Override
    public int available()
        throws IOException
    {
        if (closed) {
            throw new IOException("Input stream was already closed.");
        }

        // Reports 1 rather than a byte count; callers learn only whether more output may follow.
        if (decoder.isFinished()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void close()
        throws IOException
    {
        if (closed) {
            return;
        }

        try {
            // Throw an exception if the checksum is wrong.
            if (expectedChecksum != 0) {
                if (checksum != null) {
                    // The mask widens without sign extension, so an expected value of -1 compares
                    // as 4294967295.
                    if ((expectedChecksum & 0xFFFFFFFFL) != checksum.getValue()) {
                        throw new AppException(127, "The CRC checksum is incorrect.");
                    }
                }
            }

            // Read the footer if it hasn't been read yet.
            if (decoder.isFinished()) {
                // The footer is read only when inflation completed; a stream closed early skips
                // finish().
                finish();
            }
        } finally {
            // Runs even if the checksum test throws, so a failed close still marks the stream
            // closed and a second close returns at once.
            if (closeUnderlying) {
                in.close();
            }

            closed = true;
        }
    }

    /*
     * Reads from the underlying stream into the internal buffer and passes the
     * data to the decoder.
     *
     * @returns The number of bytes read, or -1 if the underlying stream is at
     * its end.
     */
    protected int fill()
        throws IOException
    {
        lastRead = in.read(buffer, 0, buffer.length);
        // Counts compressed bytes taken from the underlying stream, not inflated output.
        if (lastRead > 0) totalRead += lastRead;

        // At end of input the decoder is told of the early end instead of being given data; a
        // 0-byte read passes empty input.
        if (lastRead < 0) {
            decoder.reportEarlyEnd();
        } else if (lastRead > -1) {
            decoder.setInput(buffer, 0, lastRead);
        }

        return lastRead;
    }

    /**
     * Reads a single byte by calling read(byte[], int, int).
     *
     */
    @Override
    public int read()
        throws IOException
    {
        if (read(singleByte, 0, 1) > 0) {
            // The mask keeps byte 0xFF from being returned as -1.
            return singleByte[0] & 255;
        }
        return -1;
    }

    /**
     * Reads up to <code>length</code> bytes from the input stream and
     * decompresses them into the <code>buffer</code>, starting at the given
     * <code>offset</code>. Returns the number of bytes that were uncompressed,
     * or -1 once the decoder has finished.
     *
     */
    @Override
    public int read(byte[] bytes, int offset, int length)
        throws IOException
    {
        int numRead = 0;

        if (closed) {
            throw new IOException("Input stream was already closed.");
        }

        if (offset < 0 || offset + length > bytes.length) {
            throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
        }

        do {
            numRead = decoder.inflate(bytes, offset, length);

            if (checksum != null) {
                // The checksum covers inflated output and is updated before returning, so each
                // returned byte is counted once.
                checksum.update(bytes, offset, numRead);
            }

            if (numRead > 0) {
                return numRead;
            }
            if (decoder.isFinished()) {
                return -1;
            }

            // No output and not finished: feed more input and loop. A 0-byte fill returns 0 only
            // when eofAllowed; otherwise the loop retries.
            if (decoder.needsInput()) {
                try {
                    // Refill the decoder from the underlying stream.
                    if (fill() == 0) {
                        if (eofAllowed) {
                            return 0;
                        }
                    }

                } catch (AppException e) {
                    // If numRead > 0, the caller knows that some data has
                    // been inflated.
                    if (numRead > 0) {
                        return numRead;
                    }
                    throw e;
                }

            } else {
                // A decoder with no output and no need for input would loop forever, so this is
                // reported as an error.
                throw new AppException(199, "Internal error.");
            }

            // Otherwise do the next inflate iteration.
        } while (true);
    }

    /**
     * Uses repetitive reading to skip <code>count</code> bytes on the input
     * stream.
     *
     */
    @Override
    public long skip(long count)
        throws IOException
    {
        // Discards in chunks of at most 1000 bytes; skip(2500) reads 1000, 1000 and 500. Returns
        // fewer than requested when the stream ends.
        long done = count;
        int numRead = 0;
        byte[] buf = new byte[1000];
        while (count > 0 && (numRead = read(buf, 0, (int)(count > 1000 ? 1000 : count))) > 0) {
            // update the remaining bytes to be skipped
            count -= numRead;
            if (count == 0) {
                return done;
            }
        }
        return done - count;
    }

    private boolean eofAllowed = false;

    public void setEofAllowed(boolean eofAllowed)
    {
        this.eofAllowed = eofAllowed;
    }

    /**
     * Default implementation - does nothing. Called on close when the decoder
     * has finished; subclasses can override it, for instance to read the
     * footer.
     *
     */
    protected void finish()
        throws IOException
    {
        // Do nothing.
    }

    /**
     * Obtains and returns <code>footerLen</code> number of bytes from the
     * decoder and the stream
     *
     * @param footerLen
     *        specifies the number of bytes that the footer consists of. To be
     *        determined by the caller.
     * @return a byte array containing the full-length footer
     * @throws AppException
     *         if the footer is truncated or absent.
     *
     */
    protected byte[] readFooter(int footerLen)
        throws AppException
    {
        byte[] result = new byte[footerLen];
        // try to take bytes from decoder
        byte[] inBuffer = decoder.takeOutput(footerLen);
        // Bytes the decoder holds past the compressed data come first; footerLen 8 with 3 held
        // reads 5 more from the stream, each added to totalRead.
        System.arraycopy(inBuffer, 0, result, 0, inBuffer.length);
        // read rest of bytes from stream
        try {
            for (int i = inBuffer.length; i < footerLen; i++) {
                int nextByte = in.read();
                if (nextByte == -1) {
                    throw new AppException(127, "The footer is truncated or absent.");
                }
                totalRead += 1;
                result[i] = (byte)nextByte;
            }
        } catch (IOException e) {
            // A read error is reported the same way as a short footer.
            throw new AppException(127, "The footer is truncated or absent.");
        }

        return result;
    }
}
