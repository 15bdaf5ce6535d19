package ZaldaRia;

/**
 * IA5String element (tag 22), its text in the content octets.
 */
class StringElement extends AsnElement
{
  public StringElement()
  {
    tag = 0x16;
  }
}
