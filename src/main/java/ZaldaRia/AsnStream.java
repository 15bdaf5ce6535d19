package ZaldaRia;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * DER stream of the stream-dialect ASN.1 types: a writer of encoded children, or a reader of nested elements.
 */
class AsnStream
{
  private ByteArrayOutputStream out;
  private byte[] buf;
  private int pos;
  private int end;
  private int tag;
  private int lastTag = -1;

  public AsnStream()
  {
    out = new ByteArrayOutputStream();
  }

  public AsnStream(byte[] data)
  {
    this(data, 0, data.length, 0);
  }

  private AsnStream(byte[] data, int offset, int length, int tag)
  {
    buf = data;
    pos = offset;
    end = offset + length;
    this.tag = tag;
  }

  // ---- writer

  /** Sets the tag the collected content is wrapped in (for a reader: the tag of the element it was opened on). */
  public void setTag(int tag)
  {
    this.tag = tag;
  }

  public void startSequence()
  {
    tag = 0x30;
  }

  public int getTag()
  {
    return tag;
  }

  public byte[] getBuffer()
  {
    return out.toByteArray();
  }

  public int getOffset()
  {
    return 0;
  }

  public int getLength()
  {
    return out.size();
  }

  /** Writes one element: tag, DER length, then len bytes of buf from off. */
  public void append(byte[] data, int off, int len, int tag)
  {
    out.write(tag);
    byte[] l = AsnWriter.encodeLength(len);
    out.write(l, 0, l.length);
    out.write(data, off, len);
  }

  public void writeElement(byte[] data, int tag)
  {
    append(data, 0, data.length, tag);
  }

  /** The encoding: the collected content, wrapped in the tag when one is set. */
  public byte[] toByteArray()
  {
    if (tag == 0) return out.toByteArray();
    AsnStream s = new AsnStream();
    s.append(out.toByteArray(), 0, out.size(), tag);
    return s.out.toByteArray();
  }

  // ---- reader

  private int next()
  {
    if (pos >= end) throw new AppException(446, "Error decoding: unexpected end of data.");
    return buf[pos++] & 0xff;
  }

  /** Reads the next element's tag and length; returns the length, the position is then at its content. */
  private int readHeader()
  {
    lastTag = next();
    int len = next();
    if (len == 0x80) throw new AppException(446, "Error decoding: indefinite length is not supported.");
    if (len > 0x80)
    {
      int n = len & 0x7f;
      if (n > 4) throw new AppException(446, "Error decoding: length too long.");
      len = 0;
      while (n-- > 0) len = (len << 8) | next();
    }
    if (len < 0 || len > end - pos) throw new AppException(446, "Error decoding: length exceeds the data.");
    return len;
  }

  /** Opens the next element as a stream over its content; this stream moves past it. */
  public AsnStream openNested()
  {
    int len = readHeader();
    AsnStream s = new AsnStream(buf, pos, len, lastTag);
    pos += len;
    return s;
  }

  public void closeNested()
  {
    if (pos < end) throw new AppException(446, "Error decoding: unexpected data at the end of an element.");
  }

  public boolean isAtEnd()
  {
    return pos >= end;
  }

  public boolean hasMore()
  {
    return pos < end;
  }

  public int peekTag()
  {
    return pos < end ? buf[pos] & 0xff : -1;
  }

  public int lastTag()
  {
    return lastTag;
  }

  /** The content octets of the next element. */
  public byte[] readBytes()
  {
    int len = readHeader();
    byte[] r = Arrays.copyOfRange(buf, pos, pos + len);
    pos += len;
    return r;
  }

  public byte[] readValue()
  {
    return readBytes();
  }

  /** The whole value of the next element; the segments of a constructed string are joined (tag then without 0x20). */
  public byte[] readAll()
  {
    if ((peekTag() & 0x20) == 0) return readBytes();
    AsnStream s = openNested();
    int outer = lastTag;
    ByteArrayOutputStream all = new ByteArrayOutputStream();
    while (!s.isAtEnd())
    {
      byte[] part = s.readAll();
      all.write(part, 0, part.length);
    }
    lastTag = outer & ~0x20;
    return all.toByteArray();
  }

  public void skip()
  {
    int length = readHeader();
    pos += length;
  }

  /** Enters the next SEQUENCE: the following reads are of its elements. */
  public void readSequence()
  {
    readHeader();
    if (lastTag != 0x30) throw new AppException(446, "Error decoding: SEQUENCE expected.");
  }

  public byte[] readInteger()
  {
    byte[] v = readBytes();
    if (lastTag != 2) throw new AppException(446, "Error decoding: INTEGER expected.");
    return v;
  }

  public int readVersion()
  {
    return new BigInteger(readInteger()).intValue();
  }
}
