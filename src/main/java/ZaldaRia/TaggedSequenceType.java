package ZaldaRia;

/**
 * ASN.1 SEQUENCE (tag 48) of two mandatory fields, berResult and sequenceData, plus an optional
 * integer rc2State that is encoded only when marked present.
 */
class TaggedSequenceType extends Asn1Type {
  IntegerType berResult = new IntegerType();
  ByteArrayRecord sequenceData = new ByteArrayRecord();
  IntegerType rc2State = new IntegerType();

  public TaggedSequenceType () {
    tag = 48;
  }

  @Override
  public void encode(AsnStream stream) throws AppException {
    // The fields are encoded into a separate stream first, so the sequence's tag and contents can
    // be appended to the outer stream as one element.
    AsnStream sequenceStream = new AsnStream();
    berResult.encode(sequenceStream);
    sequenceData.encode(sequenceStream);
    if ( rc2State.isPresent() ) rc2State.encode(sequenceStream);
    sequenceStream.setTag(tag);
    stream.append(sequenceStream.getBuffer(),sequenceStream.getOffset(),sequenceStream.getLength(),sequenceStream.getTag());
  }

  @Override
  public void decode(AsnStream stream) throws AppException {
    AsnStream sequenceStream = stream.openNested();
    checkTag(sequenceStream);

    berResult.decode(sequenceStream);
    sequenceData.decode(sequenceStream);
	// Tag 2 is the ASN.1 INTEGER tag, and whether it follows the two fields decides if the
	// optional rc2State is read.
	if  ( sequenceStream.peekTag() == 2 ) {
      rc2State.setPresent(true);
      rc2State.decode(sequenceStream);
    }
    else
      rc2State.setPresent(false);
    sequenceStream.closeNested();
  }
}
