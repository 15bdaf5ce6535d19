package ZaldaRia;

class TaggedSequenceType extends Asn1Type {
  IntegerType BER_Result = new IntegerType();
  ByteArrayRecord SequenceData = new ByteArrayRecord();
  IntegerType Rc2State = new IntegerType();

  public TaggedSequenceType () {
    tag = 48;
  }

  @Override
  public void encode(AsnStream S) throws AppException {
    AsnStream SequenceStream = new AsnStream();
    BER_Result.encode(SequenceStream);
    SequenceData.encode(SequenceStream);
    if ( Rc2State.isPresent() ) Rc2State.encode(SequenceStream);
    SequenceStream.setTag(tag);
    S.append(SequenceStream.getBuffer(),SequenceStream.getOffset(),SequenceStream.getLength(),SequenceStream.getTag());
  }

  @Override
  public void decode(AsnStream S) throws AppException {
    AsnStream SequenceStream = S.openNested();
    checkTag(SequenceStream);

    BER_Result.decode(SequenceStream);
    SequenceData.decode(SequenceStream);
	if  ( SequenceStream.peekTag() == 2 ) {
      Rc2State.setPresent(true);
      Rc2State.decode(SequenceStream);
    }
    else
      Rc2State.setPresent(false);
    SequenceStream.closeNested();
  }
}
