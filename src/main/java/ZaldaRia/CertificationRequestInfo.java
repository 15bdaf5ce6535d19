package ZaldaRia;

class CertificationRequestInfo extends Asn1Type
{
IntegerType headerSection;
Asn1Type bodySection;
Asn1Type footerSection;
Asn1Type extraSection;

public CertificationRequestInfo ()
{
	headerSection = new IntegerType();
	bodySection = new Asn1Type();
	footerSection = new Asn1Type();
	extraSection = new Asn1Type();
	
	tag = 48; // SEQUENCE tag
	extraSection.tag = 160; // constructed context-specific tag
}

//a mehtod to convert this Asn1Type to an AsnStream
@Override
public void encode (AsnStream stream) throws AppException 
{  
	AsnStream temp = new AsnStream ();
	
	headerSection.encode (temp);
	bodySection.encode (temp);
	footerSection.encode (temp);
	extraSection.encode (temp);

	temp.setTag (tag);
	stream.append (temp.getBuffer(), temp.getOffset(), temp.getLength(), temp.getTag());
}

//a mehtod to convert this AsnStream to an Asn1Type
@Override
public void decode(AsnStream stream) throws AppException 
{
	AsnStream temp = stream.openNested();
	checkTag(temp); 

	headerSection.decode(temp);
	bodySection.decode(temp);
	footerSection.decode(temp);
	extraSection.decode(temp);

	temp.closeNested();
}
}
