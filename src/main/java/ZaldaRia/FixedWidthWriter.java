package ZaldaRia;

class FixedWidthWriter extends AsnElement
{
  public FixedWidthWriter()
  {
    this.tag = 2;
  }

  @Override
  public void encode(AsnWriter s) throws AppException
  {
    s.writeTagged(this.value, this.tag);
  }
}
