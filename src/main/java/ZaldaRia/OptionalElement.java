package ZaldaRia;

/**
 * An OPTIONAL component kept as read (absent until set present or found while decoding).
 */
class OptionalElement extends AsnElement
{
  public OptionalElement()
  {
    present = false;
  }
}
