package ZaldaRia;

class RdnSequence extends AsnSequence {
 public RdnSequence() {
  tag = 49;
 }
 
 @Override
 public void encodeTo(AsnEncoder toElement) throws AppException {
  AsnEncoder S = new AsnEncoder();
  for ( int i = 0; i < elements.size(); i++ )
   if ( elements.get(i) instanceof RelativeDistinguishedName )
    ((RelativeDistinguishedName) elements.get(i)).encodeTo(S);
   else
    throw new AppException(222,"Type validation error in RDNSequence.");
  S.setTag(tag);
  toElement.append(S.getEncoded());  
 }
 
 @Override
 protected AsnElement createElementType() {
  return new RelativeDistinguishedName();
 }
}
