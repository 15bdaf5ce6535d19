package ZaldaRia;

/**
 * One name attribute of an RDN: AttributeTypeAndValue ::= SEQUENCE { type OBJECT IDENTIFIER, value ANY }.
 */
class AttributeTypeAndValue extends AsnElement
{
  ObjectIdentifierEncoder attributeType = new ObjectIdentifierEncoder();
  AsnElement attributeValue = new AsnElement();

  public AttributeTypeAndValue()
  {
    tag = 0x30;
  }

  @Override
  public void encode(AsnWriter writer) throws AppException
  {
    // Both type and value are always written, because the value is not optional.
    AsnWriter temp = new AsnWriter();
    attributeType.encode(temp);
    attributeValue.encode(temp);
    temp.wrap(tag);
    writer.write(temp.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] data, int offset)
  {
    // Decoding stops at the first child that does not decode completely, and returns how far it
    // got.
    offset = attributeType.decodeElement(data, offset);
    if (!attributeType.complete) return offset;
    offset = attributeValue.decodeElement(data, offset);
    if (!attributeValue.complete) return offset;
    return finishDecode(data, offset);
  }
}
