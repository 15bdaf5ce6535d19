package ZaldaRia;

class CompositeSection extends Asn1Type
{
AsnHeader headerSection;
AsnBody bodySection;
AsnFooter footerSection;
AsnExtension extraSection;

public CompositeSection ()
{
	headerSection = new AsnHeader();
	bodySection = new AsnBody();
	footerSection = new AsnFooter();
	extraSection = new AsnExtension();
	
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
	stream.writeEncoded (temp.getBuffer(), temp.getOffset(), temp.getLength(), temp.getHeader());
}

//a mehtod to convert this AsnStream to an Asn1Type
@Override
public void decode(AsnStream stream) throws AppException 
{
	AsnStream temp = stream.openNested();
	beginDecode(temp); 

	headerSection.decode(temp);
	bodySection.decode(temp);
	footerSection.decode(temp);
	extraSection.decode(temp);

	temp.closeNested();
}
}
