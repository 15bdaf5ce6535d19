/*
 * ASN.1 INTEGER element: tag 2, encoded by writing its value with that tag.
 */
package ZaldaRia;

class IntegerElement extends AsnElement
{
  public IntegerElement()
  {
    this.tag = 2;
  }

  @Override
  public void encode(AsnWriter s) throws AppException
  {
    s.writeTagged(this.value, this.tag);
  }
}
