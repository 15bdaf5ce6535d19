package ZaldaRia;

abstract class BinaryValue extends HashAlgorithm
{
  protected byte[] data = new byte[0];

  /**
   * <code>setData</code> sets the data to be included in the attribute.
   *
   * @param pData the new data
   *
   * @exception ValueException if an error occurs
   */
  public void setData(byte[] pData) throws AppException
  {
    // Copied so later changes to the caller's array don't alter data; a null argument throws
    // NullPointerException.
    data = pData.clone();
  }
}
