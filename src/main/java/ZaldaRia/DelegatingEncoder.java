/*
 * ASN.1 element that hands encoding and decoding to an inner RdnSequenceElement.
 */
package ZaldaRia;

class DelegatingEncoder extends AsnElement {
  RdnSequenceElement encoder = new RdnSequenceElement();

  @Override
  public void encode(AsnWriter sink)
      throws AppException {
    encoder.encode(sink);
  }

  @Override
  public int decodeElement(byte[] data, int offset)
      throws AppException {
    // Once complete, a call consumes nothing; otherwise completion is copied from the inner
    // element.
    if (complete) return offset;
    int ofs = encoder.decodeElement(data, offset);
    complete = encoder.complete;
    return ofs;
  }
}
