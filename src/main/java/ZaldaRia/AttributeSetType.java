package ZaldaRia;

class AttributeSetType extends SequenceBase {
  public AttributeSetType() {
    attributeSetFlag = 49; // 31H
  }

  @Override
  public void encode(DerEncoder pEncoder) throws AppException {
    DerEncoder tmpEncoder = new DerEncoder();
    for (int i = 0; i < items.size(); i++) {
      if (! (items.get(i) instanceof AsnItem)) {
        throw new AppException(222, "Type validation error in SetOfAttributeValues.");
      }
      ( (AsnItem) items.get(i)).writeTo(tmpEncoder);
    }
    tmpEncoder.wrap(attributeSetFlag);
    pEncoder.write(tmpEncoder.toByteArray());
  }

  @Override
  protected AsnItem createItem() {
    return new AsnItem();
  }
}
