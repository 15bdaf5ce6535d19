package ZaldaRia;

import java.util.Arrays;

/**
 * Base of the writer-dialect ASN.1 elements; by itself one DER element kept as read (tag 0 takes any tag).
 */
class AsnElement
{
  int tag;
  int expectedTag = -1;
  boolean complete;
  boolean present = true;
  /** Offset of the content octets in the decoded data, and their count. */
  int start;
  int length;
  byte[] content;
  byte[] value;

  /** Writes the element; by itself its value (or, once decoded, its content). */
  public void encode(AsnWriter writer) throws AppException
  {
    writer.writeTagged(value != null ? value : content, tag);
  }

  /**
   * Decodes the element at offset: returns the offset after it and sets complete, or returns offset unchanged
   * when the data ends before the element does.
   */
  public int decodeElement(byte[] data, int offset)
  {
    if (complete || offset >= data.length) return offset;
    int found = data[offset] & 0xff;
    int wanted = expectedTag >= 0 ? expectedTag : tag;
    if (wanted != 0 && found != wanted)
      throw new AppException(446, "Error decoding: tag " + found + " found where " + wanted + " was expected.");
    if (tag == 0) tag = found;
    int pos = offset + 1;
    if (pos >= data.length) return offset;
    int len = data[pos++] & 0xff;
    if (len == 0x80) throw new AppException(446, "Error decoding: indefinite length is not supported.");
    if (len > 0x80)
    {
      int n = len & 0x7f;
      if (n > 4) throw new AppException(446, "Error decoding: length too long.");
      if (pos + n > data.length) return offset;
      len = 0;
      while (n-- > 0) len = (len << 8) | (data[pos++] & 0xff);
      if (len < 0) throw new AppException(446, "Error decoding: length too long.");
    }
    if (len > data.length - pos) return offset;
    start = pos;
    length = len;
    return decodeContent(data, pos);
  }

  /** Decodes the content octets at offset; by itself it keeps them. */
  protected int decodeContent(byte[] data, int offset)
  {
    value = Arrays.copyOfRange(data, offset, offset + length);
    return finishDecode(data, offset + length);
  }

  /** Marks the element decoded, keeps its content and returns the offset after it. */
  int finishDecode(byte[] data, int offset)
  {
    complete = true;
    content = Arrays.copyOfRange(data, start, start + length);
    prepare();
    return start + length;
  }

  /** Hook run once the element is decoded. */
  protected void prepare()
  {
  }

  int peekTag(byte[] data, int offset)
  {
    return offset < data.length ? data[offset] & 0xff : -1;
  }

  public void setTag(int tag)
  {
    this.tag = tag;
  }

  /** The tag decoding accepts in place of the element's own (an implicit context tag). */
  public void setExpectedTag(int tag)
  {
    expectedTag = tag;
  }

  public boolean isPresent()
  {
    return present;
  }

  public void setPresent(boolean present)
  {
    this.present = present;
  }
}
