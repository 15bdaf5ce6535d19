/*
 * Encodes and decodes a ContentInfo element: an object identifier followed by an optional
 * explicitly tagged content. On decode the identifier is read first, and only when it equals
 * SIGNED_DATA is the explicit element given a SignedData to decode its inner value into. When
 * encoding, the children are written to a temporary writer, which is then wrapped with the tag
 * before being copied out.
 */
package ZaldaRia;

/**
 * PKCS#7 ContentInfo { contentType, [0] EXPLICIT content }; signed data is decoded as SignedData.
 */
class ContentInfo extends AsnElement
{
  static final String SIGNED_DATA = "1.2.840.113549.1.7.2";

  ObjectIdentifierEncoder contentType = new ObjectIdentifierEncoder();
  ExplicitElement content = new ExplicitElement();

  public ContentInfo()
  {
    tag = 0x30;
  }

  /** Decodes a whole encoded ContentInfo. */
  public void decode(byte[] data)
  {
    decodeElement(data, 0);
    // decodeElement leaves complete false when the bytes run out, which for a whole buffer means
    // the input was cut short.
    if (!complete) throw new AppException(446, "Error decoding: the data ends inside the ContentInfo.");
  }

  @Override
  public void encode(AsnWriter writer) throws AppException
  {
    AsnWriter temp = new AsnWriter();
    contentType.encode(temp);
    if (content.isPresent()) content.encode(temp);
    temp.wrap(tag);
    writer.write(temp.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] data, int offset)
  {
    offset = contentType.decodeElement(data, offset);
    if (!contentType.complete) return offset;
    // The content counts as present only when bytes remain before the end of this element (start +
    // length), so a bare identifier decodes with no content.
    content.setPresent(offset < start + length);
    if (content.isPresent())
    {
      if (SIGNED_DATA.equals(contentType.value)) content.inner = new SignedData();
      offset = content.decodeElement(data, offset);
      if (!content.complete) return offset;
    }
    return finishDecode(data, offset);
  }
}
