package ZaldaRia;

/**
 * Items are encoded into a scratch writer first, so the whole content can be wrapped with tag
 * before anything reaches pEncoder.
 */
class AttributeSetType extends AsnSequence {
  public AttributeSetType() {
    tag = 49; // 31H
  }

  @Override
  public void encode(AsnWriter pEncoder) throws AppException {
    AsnWriter tmpEncoder = new AsnWriter();
    for (int i = 0; i < items.size(); i++) {
      // Any item that is not an AsnElement aborts the encode with error 222, and nothing is
      // written to pEncoder.
      if (! (items.get(i) instanceof AsnElement)) {
        throw new AppException(222, "Type validation error in SetOfAttributeValues.");
      }
      ( (AsnElement) items.get(i)).encode(tmpEncoder);
    }
    tmpEncoder.wrap(tag);
    pEncoder.write(tmpEncoder.toByteArray());
  }

  @Override
  protected AsnElement createElement() {
    return new AsnElement();
  }
}
