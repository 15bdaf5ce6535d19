package ZaldaRia;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that transparently decompresses data that has been compressed using the ZLIB format.
 */
public class ZlibInputStream extends FooterInputStream {

  private static int CHECKSUM_LENGTH = 4;
  private boolean headerRead = false;
  private Adler32Checksum adlerChecksum = new Adler32Checksum();

  /**
   * Prepare the input stream for reading.
   *
   * @param in the compressed stream
   * @throws IOException
   */
  public ZlibInputStream(InputStream in) throws IOException {
    this(in, true);
  }

  /**
   * Prepare the input stream for reading.
   *
   * @param in the compressed stream
   * @param expectHeader if true, then expect the zlib header to exist within the stream
   * @throws IOException
   */
  public ZlibInputStream(InputStream in, boolean expectHeader) throws IOException {
    super(in, new Inflater(), 4096);
    // When no header is expected, read never parses one. Otherwise the header is read here, before
    // any data.
    headerRead = !expectHeader;

    if (expectHeader) {
      readZlibHeader();
    }
  }

  /**
   * Read the zlib header - See the ZLIB RFC for more details.
   *
   * @throws IOException
   */
  private void readZlibHeader() throws IOException {
    int CMF = in.read();
    if (CMF == -1) {
      throw new IOException("The ZLIB header is invalid.");
    }

    int FLG = in.read();
    if (FLG == -1) {
      throw new IOException("The ZLIB header is invalid.");
    }

    // Check if this is zlib compression at all.
    if ((CMF & 0xf) != 8) {
      throw new IOException("Unsupported compression algorithm, or stream is not in zlib format.");
    }

    // Check if we can handle the window size.
    if (CMF > 127) {
      throw new IOException("Unsupported LZ77 window size.");
    }

    // Bit 5 of FLG is FDICT, a preset dictionary.
    if ((FLG & (1 << 5)) == (1 << 5)) {
      throw new IOException("Dictionaries are not supported.");
    }

    // CMF*256+FLG must be a multiple of 31. Example: 0x78 0x9C gives 30876 = 31*996.
    int checksum = ((CMF << 8) + FLG) % 31;

    if (checksum != 0) {
      throw new IOException("FCHECK value is incorrect.");
    }

    // The two header bytes are read straight from in, so they are added to the total here.
    totalRead += 2;

    headerRead = true;
  }

  /**
   * Read bytes from the underlying stream.
   */
  @Override
  public int read(byte[] buffer, int offset, int count) throws IOException {
    if (!headerRead) {
      readZlibHeader();
    }

    int numRead = super.read(buffer, offset, count);

    // The Adler-32 covers the decompressed bytes handed to the caller.
    if (numRead > 0) {
      adlerChecksum.update(buffer, offset, numRead);
    }

    return numRead;
  }

  @Override
  protected void finish() throws IOException {
    // The 4-byte footer must equal the running Adler-32 byte for byte.
    byte[] checksumBytes = readFooter(CHECKSUM_LENGTH);
    byte[] tempChecksum = adlerChecksum.getBytes();

    for (int ii = 0; ii < checksumBytes.length; ii++) {
      if (checksumBytes[ii] != tempChecksum[ii]) {
        throw new AppException(127, "The Adler-32 checksum is incorrect.");
      }
    }
  }
}
