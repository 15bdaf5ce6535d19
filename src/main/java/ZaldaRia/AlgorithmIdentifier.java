package ZaldaRia;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 */
class AlgorithmIdentifier extends AsnElement
{
  ObjectIdentifierEncoder algorithm = new ObjectIdentifierEncoder();
  AsnElement parameters = new AsnElement();

  public AlgorithmIdentifier()
  {
    tag = 0x30;
    // Parameters are left out of the encoding unless a decode or a caller marks them present.
    parameters.setPresent(false);
  }

  @Override
  public void encode(AsnWriter writer) throws AppException
  {
    // The content goes into a separate writer first so its length is known before the 0x30 header
    // is written.
    AsnWriter temp = new AsnWriter();
    algorithm.encode(temp);
    if (parameters.isPresent()) parameters.encode(temp);
    temp.wrap(tag);
    writer.write(temp.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] data, int offset)
  {
    offset = algorithm.decodeElement(data, offset);
    if (!algorithm.complete) return offset;
    // Any bytes left inside this SEQUENCE after the OID are taken as the parameters.
    if (offset < start + length)
    {
      parameters.setPresent(true);
      offset = parameters.decodeElement(data, offset);
      if (!parameters.complete) return offset;
    }
    return finishDecode(data, offset);
  }
}
