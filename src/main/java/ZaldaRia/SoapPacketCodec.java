/*
 * Encodes and decodes an element with tag 0x30 whose content is three nested AsnElement parts,
 * header, body and trailer, in that order.
 */
package ZaldaRia;

class SoapPacketCodec extends AsnElement
{	
	AsnElement headerCodec;
	AsnElement bodyCodec;
	AsnElement trailerCodec;
	
	public SoapPacketCodec()
	{
		headerCodec = new AsnElement();
		bodyCodec = new AsnElement();
		trailerCodec = new AsnElement();
		tag = 0x30;
	}
	
	@Override
	public void encode(AsnWriter buffer) throws AppException
	{
		// The parts are written to a separate writer and then wrapped with the tag, so the outer
		// length covers all three.
		AsnWriter buffer2 = new AsnWriter();
		headerCodec.encode(buffer2);
		bodyCodec.encode(buffer2);
		trailerCodec.encode(buffer2);
		buffer2.wrap(tag);
		buffer.write(buffer2.toByteArray());
	}

	@Override
	protected int decodeContent(byte origin[], int cur)
	{
		// Each part must finish before the next is read; an incomplete part returns the cursor
		// reached so far without calling finishDecode.
		cur = headerCodec.decodeElement(origin, cur);
		if(!headerCodec.complete)
			return cur;
		cur = bodyCodec.decodeElement(origin, cur);
		if(!bodyCodec.complete)
			return cur;
		cur = trailerCodec.decodeElement(origin, cur);
		if(!trailerCodec.complete)
			return cur;
		return finishDecode(origin, cur);
	}
}
