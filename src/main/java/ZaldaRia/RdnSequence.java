package ZaldaRia;

import java.util.Vector;

class RdnSequence extends Asn1Type
{
  Vector rdns = new Vector();

  /**
   * Constructs the RDNSequence
   *
   */
  public RdnSequence()
  {
    super();
    // 0x31 is the same tag (49) that RdnElement uses.
    tag = 0x31;
  }

  /**
   * Adds a RDN entry to the sequence 
   * 
   * @param rdnEntry The RDN entry to add
   */
  public void addRdn(RdnEntry rdnEntry)
  {
    rdns.add(rdnEntry);
  }

  /**
   * Gets the size of the sequence
   * @return The size of the sequence
   */
  public int size()
  {
    return rdns.size();
  }

  /**
   * Gets the RDN entry at the index
   * 
   * @param pIndex The index in the sequence of the entry to return
   * @return The RDN entry at the index
   */
  public RdnEntry getRdn(int pIndex)
  {
    return (RdnEntry) rdns.get(pIndex);
  }


  /**
   * Writes the sequence to the given stream
   * @param s the stream to write to
   */
  @Override
  public void encode(AsnStream s) throws AppException
  {
    AsnStream ss = new AsnStream();

    for (int i = 0; i < rdns.size(); i++)
    {
      Object obj = rdns.get(i);
      if (!(obj instanceof RdnEntry))
      {
        // Only RdnEntry objects are encoded; anything else fails with 222 before any output
        // reaches s.
        throw new AppException(222, "Type validation error in RDNSequence.");
      }

      ((RdnEntry) obj).encode(ss);
    }

    ss.setTag(tag);
    // Entries are encoded into a separate stream first, so the whole body is written under one
    // tag.
    s.append(ss.getBuffer(), ss.getOffset(), ss.getLength(), ss.getTag());
  }


  /**
   * Reads the sequence from the given stream
   * @param s the stream to read from
   */
  @Override
  public void decode(AsnStream s) throws AppException
  {

    AsnStream ss;

    ss = s.openNested();

    checkTag(ss);

    // Decoding replaces any entries added earlier rather than appending to them.
    rdns = new java.util.Vector();
    // Reads entries until the nested content is used up; an empty set yields an empty list.
    while (!ss.isAtEnd())
    {
      RdnEntry obj = new RdnEntry();
      obj.decode(ss);
      rdns.add(obj);
    }
    ss.closeNested();
  }
}

/**
 * The RDN SET in the writer dialect (RdnSequenceElement's elements): SET OF AttributeTypeAndValue.
 */
class RdnElement extends AsnSequence {
 public RdnElement() {
  tag = 49;
 }
 
 @Override
 public void encode(AsnWriter writer) throws AppException {
  AsnWriter temp = new AsnWriter();
  for ( int i = 0; i < items.size(); i++ )
   if ( items.get(i) instanceof AttributeTypeAndValue )
    ((AttributeTypeAndValue) items.get(i)).encode(temp);
   else
    throw new AppException(222,"Type validation error in RDNSequence.");
  temp.wrap(tag);
  writer.write(temp.toByteArray());  
 }
 
 @Override
 protected AsnElement createElement() {
  return new AttributeTypeAndValue();
 }
}
