package ZaldaRia;

import java.util.Vector;

/**
 * PKCS#7 SignerInfo (stream dialect): the version, then the other parts kept as read.
 */
class SignerInfo extends Asn1Type
{
  IntegerType version = new IntegerType();
  Vector parts = new Vector();

  public SignerInfo()
  {
    tag = 0x30;
  }

  @Override
  public void encode(AsnStream stream) throws AppException
  {
    // Content is built in a temporary stream so it can be appended as one element under tag.
    AsnStream temp = new AsnStream();
    version.encode(temp);
    for (int i = 0; i < parts.size(); i++)
      ((Asn1Type) parts.get(i)).encode(temp);
    temp.setTag(tag);
    stream.append(temp.getBuffer(), temp.getOffset(), temp.getLength(), temp.getTag());
  }

  @Override
  public void decode(AsnStream stream) throws AppException
  {
    AsnStream temp = stream.openNested();
    checkTag(temp);
    version.decode(temp);
    // Fresh vector so a repeated decode keeps no earlier parts.
    parts = new Vector();
    while (!temp.isAtEnd())
    {
      Asn1Type part = new Asn1Type();
      part.decode(temp);
      parts.add(part);
    }
    temp.closeNested();
  }
}
