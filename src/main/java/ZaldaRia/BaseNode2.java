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
	encodeFields(AsnStream _stream)
		throws AppException
	{ _stream.writeBytes(this.data, this.tag); }
	
	@Override
	public void
	decodeFields(AsnStream _stream)
		throws AppException
	{
		this.data = _stream.readBytes();
		finishDecode(_stream);
	}
}
