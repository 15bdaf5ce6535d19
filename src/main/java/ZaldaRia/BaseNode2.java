package ZaldaRia;

class BaseNode2
	extends Asn1Type 
{
	byte[] data = new byte[0];
	
	public
	BaseNode2()
	{ this.tag = 4; }
	
	public 
	BaseNode2(byte[] data)
	{ 
		this.tag = 4;
		this.data = data; 
	}
	
	@Override
	public void
	encode(AsnStream _stream)
		throws AppException
	{ _stream.writeElement(this.data, this.tag); }
	
	@Override
	public void
	decode(AsnStream _stream)
		throws AppException
	{
		this.data = _stream.readBytes();
		endDecode(_stream);
	}
}
