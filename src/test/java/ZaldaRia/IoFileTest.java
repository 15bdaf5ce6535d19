package ZaldaRia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Numbered files, marked file output, filters, escaping, the archive base and MySQL packets. */
public class IoFileTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File write(String name, String content)
    throws IOException
  {
    // Files go under the per-test temporary folder, which is removed after each test.
    File f = new File(this.tmp.getRoot(), name);
    Files.write(f.toPath(), content.getBytes("UTF-8"));
    return f;
  }

  private static String read(InputStream in)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // A 3-byte buffer makes single reads span the boundary between two files.
    byte[] buf = new byte[3];
    int n;
    while ((n = in.read(buf, 0, buf.length)) > 0) out.write(buf, 0, n);
    in.close();
    return out.toString("UTF-8");
  }

  @Test
  public void numberedFilesReadAsOneStream()
    throws IOException
  {
    write("part00.bin", "alpha-");
    write("part01.bin", "beta-");
    write("part02.bin", "gamma");
    // "??" matches two characters, so part00 to part02 are read in that order.
    String pattern = new File(this.tmp.getRoot(), "part??.bin").getPath();
    SequentialFileInputStream seq = new SequentialFileInputStream(pattern);
    assertEquals("alpha-beta-gamma", read(seq));
    // After the last file both counters stand one past it: 3 files, value 3.
    assertEquals(3, seq.getFileIndex());
    SequencedFileInputStream seq2 = new SequencedFileInputStream(pattern);
    assertEquals("alpha-beta-gamma", read(seq2));
    assertEquals(3, seq2.getCounter());
  }

  @Test
  public void missingFirstNumberedFileIsAnError()
    throws IOException
  {
    String pattern = new File(this.tmp.getRoot(), "none??.bin").getPath();
    try {
      // The constructor already fails with code 4 when no first file matches.
      new SequentialFileInputStream(pattern);
      fail("missing file accepted");
    }
    catch (AppException e) {
      assertEquals(4, e.getCode());
    }
    try {
      new SequencedFileInputStream(pattern);
      fail("missing file accepted");
    }
    catch (AppException e) {
      assertEquals(4, e.getCode());
    }
  }

  @Test
  public void markedFileStreamPatchesMarkedRegions()
    throws IOException
  {
    File f = new File(this.tmp.getRoot(), "out.bin");
    RandomAccessFile raf = new RandomAccessFile(f, "rw");
    MarkedFileStream out = new MarkedFileStream(raf);
    out.setCloseOnFinish(true);
    out.writeBytes("HDR:".getBytes(), 0, 4);
    // The mark records position 4, just after "HDR:".
    out.setMark("length");
    out.writeBytes("????".getBytes(), 0, 4);
    out.writeBytes("|body|".getBytes(), 0, 6);
    assertTrue(out.seekMark("length"));
    // Overwrites the "????" placeholder in place.
    out.writeBytes("0006".getBytes(), 0, 4);
    // Returns to the end position held before seekMark. 4 + 4 + 6 = 14 bytes, so '!' lands at 14.
    out.resetToMark();
    out.writeByte('!');
    assertFalse(out.seekMark("nomark"));
    out.close();
    assertEquals("HDR:0006|body|!", new String(Files.readAllBytes(f.toPath())));

    // close() cuts the file at the current position
    raf = new RandomAccessFile(f, "rw");
    out = new MarkedFileStream(raf);
    out.setCloseOnFinish(true);
    out.writeBytes("NEW".getBytes(), 0, 3);
    out.close();
    assertEquals("NEW", new String(Files.readAllBytes(f.toPath())));
  }

  @Test
  public void globAndWildcardFiltersMatch()
    throws IOException
  {
    // "<ab>" is a class matching a or b, and "<0-9>" is a range. Matching is case-sensitive unless
    // matchIgnoreCase is used.
    assertTrue(Glob.matchGlob("abc", "<ab>b<c>"));
    assertTrue(Glob.matchGlob("data07.csv", "data<0-9><0-9>.csv"));
    assertFalse(Glob.matchGlob("dataXY.csv", "data<0-9><0-9>.csv"));
    assertTrue(Glob.matchGlob("abc", "a?c"));
    assertFalse(Glob.matchGlob("ac", "a?c"));
    assertFalse(Glob.matchGlob("Report.TXT", "*.txt"));
    assertTrue(Glob.matchIgnoreCase("Report.TXT", "*.txt"));
    assertFalse(Glob.matchGlob("abd", "ab<c")); // a class never closed

    write("a.txt", "");
    write("b.log", "");
    write("c.queued", "");
    // A directory named dir.txt must not pass the filter. Only plain files are listed.
    new File(this.tmp.getRoot(), "dir.txt").mkdir();
    String[] txt = this.tmp.getRoot().list(new WildcardFilenameFilter("*.txt"));
    assertEquals(Arrays.asList("a.txt"), Arrays.asList(txt));
    String[] all = this.tmp.getRoot().list(new WildcardFilenameFilter());
    // File.list gives no fixed order, so the names are sorted before comparing.
    Arrays.sort(all);
    assertEquals(Arrays.asList("a.txt", "b.log", "c.queued"), Arrays.asList(all));
    assertEquals(Arrays.asList("c.queued"), Arrays.asList(this.tmp.getRoot().list(new QueuedFileFilter())));
    // A relative second part joins under the base. Wrapping it in File gives the platform
    // separator.
    assertEquals(new File("/base/sub/f.txt").getPath(), TempPaths.joinPaths("/base", "sub/f.txt"));
    assertEquals("/abs/f", TempPaths.joinPaths("/base", "/abs/f"));
  }

  @Test
  public void escapingRoundTrips()
  {
    EscapedText e = new EscapedText();
    for (String s : new String[] { "plain", "a,b", "say \"hi\", ok", "a\"b", "back\\slash", "lit\\n", "two\nlines" }) {
      e.text = s;
      // escape() and unescape() both act on the text field, so the escaped form is stored back
      // before unescaping.
      e.text = e.escape();
      assertEquals(s, e.unescape());
    }
    e.text = "x,y";
    // A comma causes the whole value to be quoted.
    assertEquals("\"x,y\"", e.escape());

    // Doubled brackets collapse to single ones. A single bracket gets a backslash escape.
    assertEquals("a[b]c", BracketEscaper.escapeBrackets("a[[b]]c"));
    assertEquals("x[y[[z]]]", BracketEscaper.escapeBrackets("x[[y[[z]]]]"));
    assertEquals("p\\[q\\]r", BracketEscaper.escapeBrackets("p[q]r"));
    assertEquals("a\\[1\\]", BracketEscaper.escapeBrackets("a[1]"));
  }

  /** The smallest archive component: it only extracts. */
  static class Extractor extends AbstractArchiveWriter
  {
    Extractor()
    {
      super(null);
    }

    @Override
    protected void writeArchive()
    {
    }
  }

  /** Answers overwrite prompts with a fixed answer and collects the data events. */
  static class Listener implements ProgressListener
  {
    boolean overwrite;
    ByteArrayOutputStream data = new ByteArrayOutputStream();

    public void onData(byte[] d, String fileName, long bytesProcessed, int percent)
    {
      // Data events may carry null, which is skipped.
      if (d != null) this.data.write(d, 0, d.length);
    }

    public void onOverwrite(String[] path, boolean[] overwrite)
    {
      // The one-element array is the reply slot for the prompt.
      overwrite[0] = this.overwrite;
    }

    public void onError(String message, int number, int source, String path, boolean[] cancel)
    {
    }

    public void onPrompt(int number, boolean[] cancel)
    {
    }

    public void onProgress(int percent)
    {
    }
  }

  private static InputStream zlib(String text)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DeflaterOutputStream d = new DeflaterOutputStream(out);
    d.write(text.getBytes("UTF-8"));
    d.close();
    return new ZlibInputStream(new ByteArrayInputStream(out.toByteArray()));
  }

  @Test
  public void archiveBaseWritesAnEntryWithOverwriteRuleAndDate()
    throws IOException
  {
    Extractor x = new Extractor();
    Listener listener = new Listener();
    x.listener = listener;
    File target = new File(this.tmp.getRoot(), "sub/entry.txt");
    x.createParentDirs(target.getPath());
    // A multiple of 1000 ms, so file systems with one-second timestamps still store it exactly.
    long date = 1500000000000L;

    assertTrue(x.writeStreamToFile(target.getPath(), "entry.txt", zlib("first"), date, 0));
    assertEquals("first", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    assertEquals(date, target.lastModified());

    listener.overwrite = false;
    // With overwrite refused, the call returns false and the old content stays.
    assertFalse(x.writeStreamToFile(target.getPath(), "entry.txt", zlib("second"), date, 0));
    assertEquals("first", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    listener.overwrite = true;
    assertTrue(x.writeStreamToFile(target.getPath(), "entry.txt", zlib("second"), date, 0));
    assertEquals("second", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
  }

  @Test
  public void archiveBaseOptionsAbortStreamingAndErrors()
    throws IOException
  {
    Extractor x = new Extractor();
    File target = new File(this.tmp.getRoot(), "entry.txt");

    // an aborted entry is deleted, unless DeleteOnAbort is off
    x.abort();
    // After abort() the call still returns true, but the entry file is deleted.
    assertTrue(x.writeStreamToFile(target.getPath(), "entry.txt", zlib("data"), 0L, 0));
    assertFalse(target.exists());
    // Setting an option returns "". A name-only option returns the current value, and names match
    // regardless of case.
    assertEquals("", x.configure(new ConfigOption("DeleteOnAbort", "false")));
    assertEquals("false", x.configure(new ConfigOption("deleteonabort")));
    assertTrue(x.writeStreamToFile(target.getPath(), "entry.txt", zlib("data"), 0L, 0));
    assertTrue(target.exists());
    try {
      x.configure(new ConfigOption("NoSuchOption"));
      fail("unknown option accepted");
    }
    catch (AppException e) {
      assertEquals(202, e.getCode());
    }

    // streaming with no path hands the data to the listener only
    x = new Extractor();
    Listener listener = new Listener();
    x.listener = listener;
    x.setStreaming(true);
    // An empty path with streaming on writes no file and hands the decoded data to the listener.
    assertTrue(x.writeStreamToFile("", "entry.txt", zlib("streamed data"), 0L, 0));
    assertEquals("streamed data", listener.data.toString("UTF-8"));

    // a bad checksum is an error unless errors are ignored
    ByteArrayOutputStream z = new ByteArrayOutputStream();
    DeflaterOutputStream d = new DeflaterOutputStream(z);
    d.write("checked".getBytes());
    d.close();
    byte[] bad = z.toByteArray();
    // Flips a bit of the Adler-32 trailer.
    bad[bad.length - 1] ^= 1;
    File other = new File(this.tmp.getRoot(), "other.txt");
    try {
      x.writeStreamToFile(other.getPath(), "other.txt", new ZlibInputStream(new ByteArrayInputStream(bad)), 0L, 0);
      fail("bad checksum accepted");
    }
    catch (AppException e) {
      assertEquals(127, e.getCode());
    }
    x.setIgnoreErrors(true);
    listener.overwrite = true;
    // With errors ignored, the same bad checksum no longer fails the write.
    assertTrue(x.writeStreamToFile(other.getPath(), "other.txt", new ZlibInputStream(new ByteArrayInputStream(bad)), 0L, 0));

    // nothing to write to
    try {
      new Extractor().prepareArchive();
      fail("no output accepted");
    }
    catch (AppException e) {
      assertEquals(119, e.getCode());
    }

    // a failed write of the archive is an error, and the component is idle again
    AbstractArchiveWriter failing = new AbstractArchiveWriter(null)
    {
      @Override
      protected void writeArchive()
        throws IOException
      {
        throw new IOException("disk full");
      }
    };
    // Starts from the writing state, as after a begun write.
    failing.state = AbstractArchiveWriter.STATE_WRITING;
    try {
      failing.finishWrite();
      fail("failed write reported as done");
    }
    catch (AppException e) {
      // The IOException message comes back with a "System error: " prefix.
      assertEquals("System error: disk full", e.getMessage());
    }
    // The state returns to idle even though writeArchive failed.
    assertEquals(AbstractArchiveWriter.STATE_IDLE, failing.state);
  }

  @Test
  public void clonesKeepTheirOwnText()
    throws CloneNotSupportedException
  {
    EncodedStringBuffer s = new EncodedStringBuffer("n", "first");
    ((EncodedStringBuffer)s.clone()).setText("second");
    assertEquals("first", s.getText());
    EncodedBuffer b = new EncodedBuffer("n", "first");
    ((EncodedBuffer)b.clone()).setText("second");
    assertEquals("first", b.getText());
    XmlNode node = new XmlNode(null, "n", 0);
    node.setText("first");
    ((XmlNode)node.clone()).setText("second");
    assertEquals("first", node.getText());
  }

  @Test
  public void xmlNodeInsertAtAndRemovePathKeepTheList()
  {
    XmlNode root = new XmlNode(null, "r", 0);
    XmlNode a = new XmlNode(null, "a", 0), b = new XmlNode(null, "b", 0), c = new XmlNode(null, "c", 0);
    root.addChild(a);
    root.addChild(c);
    // Index 1 places b between a and c, and the sibling links must follow.
    root.insertAt(b, 1);
    assertSame(b, c.getPreviousSibling());
    root.removePath("x"); // no such child: nothing removed
    root.removePath("b");
    // After the removal c links back to a again.
    assertSame(a, c.getPreviousSibling());
    assertEquals(2, root.getChildCount());
  }

  @Test
  public void tableCursorAdvanceMovesToTheNextSlot()
  {
    // One step of advance is 6 bytes here. The length lands in the slot at offset 6, and slot 0
    // stays 0.
    MemoryBlock block = new MemoryBlock(12);
    TableCursor cursor = new TableCursor(block, 0);
    cursor.advance(1);
    cursor.setLength((short)7);
    assertEquals(7, new SlotRef(block, 6).getLength());
    assertEquals(0, new SlotRef(block, 0).getLength());
  }

  @Test
  public void xmlWithADoctypeIsRefused()
    throws Exception
  {
    File entity = write("entity.txt", "from the file");
    // The DOCTYPE declares an external entity naming a real file. Each of the three parsers below
    // must refuse it, not read the file.
    String xml = "<!DOCTYPE r [<!ENTITY e SYSTEM \"" + entity.toURI() + "\">]><r>&e;</r>";
    // A document without a DOCTYPE still parses. ";" joins the matched values.
    assertEquals("a;b", new XmlFlattener().evaluate("<r><x>a</x><x>b</x></r>", new String[] { "/r/x", ";" }));
    try {
      new XmlFlattener().evaluate(xml, new String[] { "/r" });
      fail("DOCTYPE accepted");
    }
    catch (ConnectorException e) {
    }
    ParseContext schema = new ParseContext("<Schema><Association Name='A'/></Schema>");
    schema.setPath("/Schema/Association");
    assertEquals("A", schema.getAttribute("Name"));
    try {
      new ParseContext(xml);
      fail("DOCTYPE accepted");
    }
    catch (AppException e) {
    }
    XmlParser soap = new XmlParser();
    soap.setBuildDom(true);
    try {
      soap.parse(xml);
      fail("DOCTYPE accepted");
    }
    catch (ConnectorException e) {
    }
  }

  @Test
  public void mysqlPacketsAreFramedAndChunked()
    throws IOException
  {
    PacketWriter w = new PacketWriter();
    // 250 fits in one byte. 300 = 1 * 256 + 44 becomes 252 then 44, 1 (little-endian). 70000 =
    // 0x011170 becomes 253 then 0x70, 0x11, 0x01.
    w.writeLength(250);
    w.writeLength(300);
    w.writeLength(70000);
    w.writeNull();
    // 251 marks NULL. The string is length 3, then 'h' and the UTF-8 bytes C3 A9.
    w.writeEncodedString("hé", 65001);
    assertArrayEquals(new byte[] { (byte)250, (byte)252, 44, 1, (byte)253, 0x70, 0x11, 1, (byte)251, 3, 'h', (byte)0xc3, (byte)0xa9 },
      w.toByteArray());
    byte[] packet = w.toPacket((byte)5);
    // The header is the 13-byte payload length as 3 little-endian bytes, then sequence number 5.
    assertArrayEquals(new byte[] { 13, 0, 0, 5 }, Arrays.copyOf(packet, 4));

    final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    ChunkedOutputStream out = new ChunkedOutputStream(new PacketSink()
    {
      public void send(byte[] data)
      {
        sent.write(data, 0, data.length);
      }
    });
    out.writeBytes(new byte[4000]);
    // 4000 bytes are held back. 4100 bytes go out in full, leaving the buffer empty.
    assertEquals(0, sent.size());
    out.writeBytes(new byte[100]);
    assertEquals(4100, sent.size());
    assertEquals(0, out.toByteArray().length);
  }

  @Test
  public void recordsAndAsnPacketsSerialize()
  {
    PackedRecord r = new PackedRecord();
    r.version = 2;
    r.keyData = new byte[] { 'k' };
    r.flags = 0x0102;
    r.saltData = new byte[] { 9, 8 };
    // Big-endian 4-byte ints: version 2, key length 1, 'k', flags 0x0102, four zero bytes, salt
    // length 2, then the salt.
    assertArrayEquals(new byte[] { 0, 0, 0, 2, 0, 0, 0, 1, 'k', 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 2, 9, 8 }, r.toBytes());

    SoapPacketCodec codec = new SoapPacketCodec();
    codec.headerCodec.setTag(0x04);
    codec.headerCodec.value = new byte[] { 1 };
    codec.bodyCodec.setTag(0x0c);
    codec.bodyCodec.value = "body".getBytes();
    codec.trailerCodec.setTag(0x02);
    codec.trailerCodec.value = new byte[] { 7 };
    AsnWriter w = new AsnWriter();
    codec.encode(w);
    byte[] der = w.toByteArray();
    // SEQUENCE 0x30 of length 12 = 3 + 6 + 3, holding an OCTET STRING (0x04), a UTF8String (0x0c)
    // and an INTEGER (0x02).
    assertArrayEquals(new byte[] { 0x30, 12, 4, 1, 1, 0x0c, 4, 'b', 'o', 'd', 'y', 2, 1, 7 }, der);

    SoapPacketCodec back = new SoapPacketCodec();
    // The first 8 bytes end inside the body, so 0 bytes are consumed.
    assertEquals(0, back.decodeElement(Arrays.copyOf(der, 8), 0)); // too short: nothing decoded yet
    // The return value is the number of bytes consumed, here all 14.
    assertEquals(der.length, back.decodeElement(der, 0));
    assertTrue(back.complete);
    assertArrayEquals("body".getBytes(), back.bodyCodec.content);
  }
}
