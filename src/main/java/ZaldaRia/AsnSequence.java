package ZaldaRia;

import java.util.Vector;

/**
 * SEQUENCE OF / SET OF in the writer dialect: a list of elements, each decoded through the createElement factory.
 */
class AsnSequence extends AsnElement
{
  Vector items = new Vector();

  public AsnSequence()
  {
    tag = 0x30;
  }

  @Override
  public void encode(AsnWriter writer) throws AppException
  {
    AsnWriter temp = new AsnWriter();
    for (int i = 0; i < items.size(); i++)
      ((AsnElement) items.get(i)).encode(temp);
    temp.wrap(tag);
    writer.write(temp.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] data, int offset)
  {
    while (offset < start + length)
    {
      AsnElement item = createElement();
      offset = item.decodeElement(data, offset);
      if (!item.complete) return offset;
      items.add(item);
    }
    return finishDecode(data, offset);
  }

  protected AsnElement createElement()
  {
    return new AsnElement();
  }
}
