/*
 * Encodes and decodes one attribute type and value pair as a SEQUENCE: the type as an OBJECT
 * IDENTIFIER with tag 6, followed by the value element. Both are built in a temporary stream so
 * that the outer tag wraps them.
 */
package ZaldaRia;

/**
 * AttributeTypeAndValue ::= SEQUENCE { type OBJECT IDENTIFIER, value ANY } in the stream dialect (RdnSequence's entries).
 */
class RdnEntry extends Asn1Type
{
  String type = "";
  Asn1Type value = new Asn1Type();

  public RdnEntry()
  {
    tag = 0x30;
  }

  @Override
  public void encode(AsnStream stream) throws AppException
  {
    AsnStream temp = new AsnStream();
    temp.writeElement(AsnWriter.encodeOid(type), 6);
    value.encode(temp);
    temp.setTag(tag);
    stream.append(temp.getBuffer(), temp.getOffset(), temp.getLength(), temp.getTag());
  }

  @Override
  public void decode(AsnStream stream) throws AppException
  {
    AsnStream temp = stream.openNested();
    checkTag(temp);
    AsnWriter oid = new AsnWriter();
    // The raw identifier bytes are wrapped again with tag 6 so that the identifier decoder reads a
    // complete element, from which type is set.
    oid.writeTagged(temp.readBytes(), 6);
    ObjectIdentifierEncoder typeId = new ObjectIdentifierEncoder();
    typeId.decodeElement(oid.toByteArray(), 0);
    type = typeId.value;
    value = new Asn1Type();
    value.decode(temp);
    temp.closeNested();
  }
}
