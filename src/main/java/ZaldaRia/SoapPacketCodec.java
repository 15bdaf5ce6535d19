package ZaldaRia;

class SoapPacketCodec extends PacketCodec
{	
	HeaderCodec headerCodec;
	BodyCodec bodyCodec;
	TrailerCodec trailerCodec;
	
	public SoapPacketCodec()
	{
		headerCodec = new HeaderCodec();
		bodyCodec = new BodyCodec();
		trailerCodec = new TrailerCodec();
		tag = 0x30;
	}
	
	@Override
	public void encode(ByteWriter buffer) throws AppException
	{
		ByteWriter buffer2 = new ByteWriter();
		headerCodec.encode(buffer2);
		bodyCodec.encode(buffer2);
		trailerCodec.encode(buffer2);
		buffer2.wrap(tag);
		buffer.write(buffer2.toByteArray());
	}

	@Override
	protected int decode(byte origin[], int cur)
	{
		cur = headerCodec.read(origin, cur);
		if(!headerCodec.complete)
			return cur;
		cur = bodyCodec.read(origin, cur);
		if(!bodyCodec.complete)
			return cur;
		cur = trailerCodec.read(origin, cur);
		if(!trailerCodec.complete)
			return cur;
		return finishDecode(origin, cur);
	}
}
