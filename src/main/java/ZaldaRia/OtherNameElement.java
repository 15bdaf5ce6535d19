/*
 * Encodes by writing type-id and value into a scratch writer, wrapping that under the tag and
 * copying the result out. Decoding reads the two parts in order and stops early if either is
 * incomplete.
 */
package ZaldaRia;

/**
 * GeneralName otherName: [0] { type-id OBJECT IDENTIFIER, value [0] EXPLICIT ANY }.
 */
class OtherNameElement extends AsnElement
{
  ObjectIdentifierEncoder typeId = new ObjectIdentifierEncoder();
  ExplicitElement value = new ExplicitElement();

  public OtherNameElement()
  {
    // 0xa0 is the BER context-specific, constructed tag number 0.
    tag = 0xa0;
  }

  @Override
  public void encode(AsnWriter writer) throws AppException
  {
    AsnWriter temp = new AsnWriter();
    typeId.encode(temp);
    value.encode(temp);
    temp.wrap(tag);
    writer.write(temp.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] data, int offset)
  {
    offset = typeId.decodeElement(data, offset);
    // An incomplete part returns its offset at once, so finishDecode is never reached.
    if (!typeId.complete) return offset;
    offset = value.decodeElement(data, offset);
    if (!value.complete) return offset;
    return finishDecode(data, offset);
  }
}
