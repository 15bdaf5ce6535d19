/*
 * An EXPLICIT context wrapper. Encoding writes the inner element into a temporary writer and wraps
 * it under this tag. Decoding reads the inner element and finishes this element only once the
 * inner one is complete.
 */
package ZaldaRia;

/**
 * An EXPLICIT context tag ([n], constructed) around one inner element.
 */
class ExplicitElement extends AsnElement
{
  AsnElement inner = new AsnElement();

  public ExplicitElement()
  {
    // 0xa0 is context-specific, constructed, tag number 0; the field can be changed for other
    // numbers.
    tag = 0xa0;
  }

  @Override
  public void encode(AsnWriter writer) throws AppException
  {
    AsnWriter temp = new AsnWriter();
    inner.encode(temp);
    temp.wrap(tag);
    writer.write(temp.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] data, int offset)
  {
    offset = inner.decodeElement(data, offset);
    // If the inner element is still incomplete, decoding returns its offset without finishing this
    // element.
    if (!inner.complete) return offset;
    return finishDecode(data, offset);
  }
}
