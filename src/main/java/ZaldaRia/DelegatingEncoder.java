package ZaldaRia;

class DelegatingEncoder extends AsnElement {
  RdnSequence2 encoder = new RdnSequence2();

  @Override
  public void encode(AsnWriter sink)
      throws DataFormatException {
    encoder.encode(sink);
  }

  @Override
  public int decode(byte[] data, int offset)
      throws DataFormatException {
    if (complete) return offset;
    int ofs = encoder.decode(data, offset);
    complete = encoder.complete;
    return ofs;
  }
}
