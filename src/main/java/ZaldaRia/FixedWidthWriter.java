package ZaldaRia;

class FixedWidthWriter extends AsnType
{
  public FixedWidthWriter()
  {
    this.tag = 2;
  }

  @Override
  public void encode(AsnEncoder s) throws AppException
  {
    s.writeValue(this.value, this.tag);
  }
}
