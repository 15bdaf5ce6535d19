/*
 * ASN.1 OCTET STRING value, universal tag 4, whose raw bytes are written and read through an
 * AsnStream.
 */
package ZaldaRia;

class OctetString
	extends Asn1Type 
{
	byte[] data = new byte[0];
	
	public
	OctetString()
	{ this.tag = 4; }
	
	public 
	OctetString(byte[] data)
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
