/*
 * Encodes and decodes an X.509 extension as a SEQUENCE (0x30) of extnID, an optional critical
 * BOOLEAN and extnValue. The BOOLEAN is written only when critical is true, and when decoding it
 * is recognised by its universal tag 1. Each decode step stops early whenever a part is
 * incomplete.
 */
package ZaldaRia;

/**
 * X.509 Extension ::= SEQUENCE { extnID OBJECT IDENTIFIER, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }.
 */
class Extension extends AsnElement
{
  ObjectIdentifierEncoder extnId = new ObjectIdentifierEncoder();
  boolean critical;
  OctetStringElement extnValue = new OctetStringElement();

  public Extension()
  {
    tag = 0x30;
  }

  @Override
  public void encode(AsnWriter writer) throws AppException
  {
    AsnWriter temp = new AsnWriter();
    extnId.encode(temp);
    // TRUE is written as a single 0xff content byte under tag 1; false is left out, as the DEFAULT
    // FALSE allows.
    if (critical) temp.writeTagged(new byte[] { (byte) 0xff }, 1);
    extnValue.encode(temp);
    temp.wrap(tag);
    writer.write(temp.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] data, int offset)
  {
    offset = extnId.decodeElement(data, offset);
    if (!extnId.complete) return offset;
    // When no BOOLEAN is present, critical keeps its current value, which is false on a new
    // instance.
    if (peekTag(data, offset) == 1)
    {
      AsnElement flag = new AsnElement();
      offset = flag.decodeElement(data, offset);
      if (!flag.complete) return offset;
      // critical becomes true only when the content is exactly one non-zero byte.
      critical = flag.content.length == 1 && flag.content[0] != 0;
    }
    offset = extnValue.decodeElement(data, offset);
    if (!extnValue.complete) return offset;
    return finishDecode(data, offset);
  }
}
