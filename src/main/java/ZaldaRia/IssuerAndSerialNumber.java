package ZaldaRia;

class IssuerAndSerialNumber extends AsnElement 
{
	DelegatingEncoder C1 = new DelegatingEncoder();
	IntegerElement C2 = new IntegerElement();
	
	public IssuerAndSerialNumber() 
	{
		tag = 0x30;
	}

	@Override
	public void encode(AsnWriter out) throws AppException 
	{
		AsnWriter tempOut = new AsnWriter();
		C1.encode(tempOut);
		C2.encode(tempOut);
		tempOut.wrap(tag);
		out.write(tempOut.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] buf, int offset) 
	{
		offset = C1.decodeElement(buf, offset);
		if(!C1.complete) return offset;
		offset = C2.decodeElement(buf, offset);
		if(!C2.complete) return offset;
		
		offset = finishDecode(buf, offset);
		return offset;
	}
}
