package ZaldaRia;

class TaggedSequenceType extends Asn1Type {
  AsnHeader BER_Result = new AsnHeader();
  ByteArrayField SequenceData = new ByteArrayField();
  Rc2KeyState Rc2State = new Rc2KeyState();

  public TaggedSequenceType () {
    tag = 48;
  }

  @Override
  public void encodeTo(AsnStream S) throws AppException {
    AsnStream SequenceStream = new AsnStream();
    BER_Result.encodeTo(SequenceStream);
    SequenceData.encodeFields(SequenceStream);
    if ( Rc2State.isPresent() ) Rc2State.encodeTo(SequenceStream);
    SequenceStream.setTag(tag);
    S.append(SequenceStream.getBuffer(),SequenceStream.getStart(),SequenceStream.getLength(),SequenceStream.getTag());
  }

  @Override
  public void decodeFrom(AsnStream S) throws AppException {
    AsnStream SequenceStream = S.readNested();
    checkTag(SequenceStream);

    BER_Result.decodeFrom(SequenceStream);
    SequenceData.decodeFields(SequenceStream);
	if  ( SequenceStream.peekTag() == 2 ) {
      Rc2State.setPresent(true);
      Rc2State.decodeFrom(SequenceStream);
    }
    else
      Rc2State.setPresent(false);
    SequenceStream.finish();
  }
}
