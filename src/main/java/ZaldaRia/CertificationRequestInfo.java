package ZaldaRia;

class CertificationRequestInfo extends Asn1Type
{
IntegerType version;
Asn1Type subject;
Asn1Type subjectPublicKeyInfo;
Asn1Type attributes;

public CertificationRequestInfo ()
{
	version = new IntegerType();
	subject = new Asn1Type();
	subjectPublicKeyInfo = new Asn1Type();
	attributes = new Asn1Type();
	
	tag = 48; // SEQUENCE tag
	attributes.tag = 160; // constructed context-specific tag
}

//a mehtod to convert this Asn1Type to an AsnStream
@Override
public void encode (AsnStream stream) throws AppException 
{  
	// The members are written to a scratch stream first, so their total length is known when the
	// SEQUENCE is appended.
	AsnStream temp = new AsnStream ();
	
	version.encode (temp);
	subject.encode (temp);
	subjectPublicKeyInfo.encode (temp);
	attributes.encode (temp);

	temp.setTag (tag);
	stream.append (temp.getBuffer(), temp.getOffset(), temp.getLength(), temp.getTag());
}

//a mehtod to convert this AsnStream to an Asn1Type
@Override
public void decode(AsnStream stream) throws AppException 
{
	AsnStream temp = stream.openNested();
	checkTag(temp); 

	// Decoding must follow the encoding order: version, subject, key info, attributes.
	version.decode(temp);
	subject.decode(temp);
	subjectPublicKeyInfo.decode(temp);
	attributes.decode(temp);

	// Closing the nested stream moves the outer stream past this SEQUENCE.
	temp.closeNested();
}
}
