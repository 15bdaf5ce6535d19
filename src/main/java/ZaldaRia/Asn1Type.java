package ZaldaRia;

/**
 * Base of the stream-dialect ASN.1 types; by itself one element kept as read (tag 0 takes any tag).
 */
class Asn1Type
{
  int tag;
  boolean present = true;
  byte[] raw = new byte[0];

  public void encode(AsnStream stream) throws AppException
  {
    stream.writeElement(raw, tag);
  }

  public void decode(AsnStream stream) throws AppException
  {
    raw = stream.readBytes();
    if (tag == 0) tag = stream.lastTag();
    endDecode(stream);
  }

  /** Checks the tag of a nested stream opened on this type's element. */
  protected void checkTag(AsnStream stream) throws AppException
  {
    if (stream.getTag() != tag)
      throw new AppException(446, "Error decoding: tag " + stream.getTag() + " found where " + tag + " was expected.");
  }

  /** Checks the tag of the element just read for this type. */
  protected void endDecode(AsnStream stream) throws AppException
  {
    if (stream.lastTag() != tag)
      throw new AppException(446, "Error decoding: tag " + stream.lastTag() + " found where " + tag + " was expected.");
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
