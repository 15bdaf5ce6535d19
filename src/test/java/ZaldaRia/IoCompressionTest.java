package ZaldaRia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

/** zlib/deflate decompression and compression, checked against java.util.zip both ways. */
public class IoCompressionTest
{
  private static byte[] text(int size)
  {
    StringBuilder sb = new StringBuilder();
    // A fixed seed gives the same text on every run. A longer size extends the same sequence, so
    // text(n) is a prefix of text(n + 1).
    Random r = new Random(7);
    String[] words = { "netsuite ", "record ", "customer ", "invoice ", "id=", "\n", "<item>", "</item>" };
    while (sb.length() < size) sb.append(words[r.nextInt(words.length)]).append(r.nextInt(100));
    // Every word is ASCII, so the byte count equals size under any default charset.
    return sb.substring(0, size).getBytes();
  }

  private static byte[] random(int size)
  {
    byte[] b = new byte[size];
    new Random(3).nextBytes(b);
    return b;
  }

  /** The sample inputs: empty, one byte, text, incompressible, long runs, and text larger than the window. */
  private static byte[][] samples()
  {
    // 60000 text bytes, then 40000 random bytes, then 50000 zero bytes left at their default
    // value.
    byte[] mixed = new byte[150000];
    System.arraycopy(text(60000), 0, mixed, 0, 60000);
    System.arraycopy(random(40000), 0, mixed, 60000, 40000);
    // The 200000 zero bytes are one long run. text(300000) is far larger than deflate's 32 KiB
    // window.
    return new byte[][] { new byte[0], { 42 }, text(1000), random(70000), new byte[200000], text(300000), mixed };
  }

  private static byte[] jdkDeflate(byte[] data, int level, int strategy, boolean nowrap)
  {
    Deflater d = new Deflater(level, nowrap);
    d.setStrategy(strategy);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DeflaterOutputStream dos = new DeflaterOutputStream(out, d);
    try {
      dos.write(data);
      // close() finishes the deflate stream and writes the zlib trailer. Without it the output
      // would lack its end.
      dos.close();
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    return out.toByteArray();
  }

  private static byte[] readAll(InputStream in)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[777];
    int n;
    while ((n = in.read(buf, 0, buf.length)) > 0) out.write(buf, 0, n);
    in.close();
    return out.toByteArray();
  }

  private static byte[] zlibCompress(byte[] data, int chunk)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ZlibDeflaterStream z = new ZlibDeflaterStream(out);
    // The last write takes the remainder, e.g. 2500 bytes with chunk 1000 become 1000, 1000 and
    // 500. Empty data gets no write call at all.
    for (int off = 0; off < data.length; off += chunk) z.write(data, off, Math.min(chunk, data.length - off));
    z.close();
    return out.toByteArray();
  }

  @Test
  public void zlibInputStreamReadsWhatTheJdkCompressed()
    throws IOException
  {
    // Level 0 yields stored blocks. FILTERED and HUFFMAN_ONLY change which block codes the decoder
    // sees.
    int[][] modes = { { 6, Deflater.DEFAULT_STRATEGY }, { 0, Deflater.DEFAULT_STRATEGY }, { 1, Deflater.DEFAULT_STRATEGY },
      { 9, Deflater.FILTERED }, { 6, Deflater.HUFFMAN_ONLY } };
    for (byte[] data : samples()) {
      for (int[] mode : modes) {
        byte[] z = jdkDeflate(data, mode[0], mode[1], false);
        assertArrayEquals(data, readAll(new ZlibInputStream(new ByteArrayInputStream(z))));
      }
    }
    // input that arrives one byte at a time: the decoder must resume mid-header and mid-code
    byte[] data = text(20000);
    InputStream trickle = new java.io.FilterInputStream(new ByteArrayInputStream(jdkDeflate(data, 9, Deflater.DEFAULT_STRATEGY, false)))
    {
      @Override
      public int read(byte[] b, int off, int len)
        throws IOException
      {
        // Never more than one byte per call.
        return super.read(b, off, Math.min(len, 1));
      }
    };
    assertArrayEquals(data, readAll(new ZlibInputStream(trickle)));
  }

  @Test
  public void zlibDeflaterStreamOutputIsReadByTheJdk()
    throws IOException
  {
    for (byte[] data : samples()) {
      // 1 << 20 is 1048576, more than any sample, so each sample goes in a single write.
      for (int chunk : new int[] { 1 << 20, 1000 }) {
        byte[] z = zlibCompress(data, chunk);
        // 0x78 is the zlib CMF byte for deflate with a 32 KiB window.
        assertEquals(0x78, z[0] & 0xff);
        assertArrayEquals(data, readAll(new InflaterInputStream(new ByteArrayInputStream(z))));
        assertArrayEquals(data, readAll(new ZlibInputStream(new ByteArrayInputStream(z))));
      }
    }
    // compresses: repetitive text shrinks well, random data grows by little (stored blocks)
    assertEquals(true, zlibCompress(text(300000), 4096).length < 300000 / 3);
    // Allows at most 100 bytes of overhead over the 70000 input bytes.
    assertEquals(true, zlibCompress(random(70000), 4096).length < 70000 + 100);
  }

  @Test
  public void rawDeflateThroughFooterAndDecodingStreams()
    throws IOException
  {
    byte[] data = text(50000);
    byte[] raw = jdkDeflate(data, 6, Deflater.DEFAULT_STRATEGY, true);
    assertArrayEquals(data, readAll(new FooterInputStream(new ByteArrayInputStream(raw))));

    // zip-entry style: an expected CRC-32, checked on close; this sample's CRC has the top bit set
    byte[] sample = null;
    long crc = 0;
    // Grows the prefix until its CRC-32 reaches 0x80000000, so (int)crc below is negative.
    for (int size = 1000; crc < 0x80000000L; size++) {
      sample = text(size);
      CRC32 c = new CRC32();
      c.update(sample);
      crc = c.getValue();
    }
    raw = jdkDeflate(sample, 6, Deflater.DEFAULT_STRATEGY, true);
    DecodingInputStream in = new DecodingInputStream(new ByteArrayInputStream(raw), new Inflater(), 512, (int)crc, true);
    assertArrayEquals(sample, readAll(in));
    // All of the compressed input must have been consumed.
    assertEquals(raw.length, in.getTotalRead());

    in = new DecodingInputStream(new ByteArrayInputStream(raw), new Inflater(), 512, (int)crc ^ 1, true);
    readAllExpecting(in, 127);
  }

  @Test
  public void zlibWithoutHeaderWhenAskedTo()
    throws IOException
  {
    byte[] data = text(5000);
    byte[] z = jdkDeflate(data, 6, Deflater.DEFAULT_STRATEGY, false);
    // Drops the 2-byte zlib header and keeps the deflate data and the Adler-32 trailer.
    byte[] headless = new byte[z.length - 2];
    System.arraycopy(z, 2, headless, 0, headless.length);
    assertArrayEquals(data, readAll(new ZlibInputStream(new ByteArrayInputStream(headless), false)));
  }

  private static AppException readAllExpecting(InputStream in, int code)
    throws IOException
  {
    try {
      readAll(in);
    }
    catch (AppException e) {
      assertEquals(code, e.getCode());
      return e;
    }
    fail("expected error " + code);
    return null;
  }

  @Test
  public void corruptOrTruncatedStreamsAreRefused()
    throws IOException
  {
    byte[] data = text(20000);
    byte[] z = jdkDeflate(data, 6, Deflater.DEFAULT_STRATEGY, false);

    byte[] badSum = z.clone();
    // The last byte belongs to the Adler-32 trailer.
    badSum[badSum.length - 1] ^= 1;
    readAllExpecting(new ZlibInputStream(new ByteArrayInputStream(badSum)), 127);

    // Half the stream stops inside the compressed data.
    byte[] truncated = new byte[z.length / 2];
    System.arraycopy(z, 0, truncated, 0, truncated.length);
    readAllExpecting(new ZlibInputStream(new ByteArrayInputStream(truncated)), 150);

    byte[] badBlock = z.clone();
    // 0x07 is binary 111: the low bit sets BFINAL, the next two bits give BTYPE 3.
    badBlock[2] = (byte)0x07; // final block of the reserved type 3
    assertEquals("Unknown block type.", readAllExpecting(new ZlibInputStream(new ByteArrayInputStream(badBlock)), 101).getMessage());

    byte[] badHeader = z.clone();
    badHeader[1] ^= 1; // FCHECK no longer matches
    try {
      // The header is checked in the constructor, before any read.
      new ZlibInputStream(new ByteArrayInputStream(badHeader));
      fail("bad header accepted");
    }
    catch (IOException e) {
      assertEquals("FCHECK value is incorrect.", e.getMessage());
    }
  }
}
