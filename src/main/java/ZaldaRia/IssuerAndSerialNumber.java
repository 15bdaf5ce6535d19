/*
 * ASN.1 SEQUENCE of an issuer and a serial number. encode writes both into a scratch writer and
 * wraps them in the SEQUENCE tag; decodeContent reads them in the same order.
 */
package ZaldaRia;

class IssuerAndSerialNumber extends AsnElement 
{
	DelegatingEncoder issuer = new DelegatingEncoder();
	IntegerElement serialNumber = new IntegerElement();
	
	public IssuerAndSerialNumber() 
	{
		tag = 0x30;
	}

	@Override
	public void encode(AsnWriter out) throws AppException 
	{
		AsnWriter tempOut = new AsnWriter();
		issuer.encode(tempOut);
		serialNumber.encode(tempOut);
		tempOut.wrap(tag);
		out.write(tempOut.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] buf, int offset) 
	{
		offset = issuer.decodeElement(buf, offset);
		if(!issuer.complete) return offset;
		offset = serialNumber.decodeElement(buf, offset);
		if(!serialNumber.complete) return offset;
		
		offset = finishDecode(buf, offset);
		return offset;
	}
}
