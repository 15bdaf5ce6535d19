package ZaldaRia;

class CertificateSequence extends AsnElement 
{
	IntegerElement pc = new IntegerElement();
	IntegerElement fw1 = new IntegerElement();
	IntegerElement fw2 = new IntegerElement();
	IntegerElement fw3 = new IntegerElement();
	IntegerElement fw4 = new IntegerElement();
	IntegerElement fw5 = new IntegerElement();
	IntegerElement fw6 = new IntegerElement();
	IntegerElement fw7 = new IntegerElement();
	IntegerElement fw8 = new IntegerElement();
	OptionalElement oc = new OptionalElement();
	
	private boolean optionsChecked = false;
	
	public CertificateSequence() 
	{
		tag = 0x30;
	}

	@Override
	public void encode(AsnWriter out) throws AppException 
	{
		AsnWriter tempEncoder = new AsnWriter();
		pc.encode(tempEncoder);
		fw1.encode(tempEncoder);
		fw2.encode(tempEncoder);
		fw3.encode(tempEncoder);
		fw4.encode(tempEncoder);
		fw5.encode(tempEncoder);
		fw6.encode(tempEncoder);
		fw7.encode(tempEncoder);
		fw8.encode(tempEncoder);
		
		if (oc.isPresent())
		{
			oc.setTag(0x30);
			oc.encode(tempEncoder);
		}

		tempEncoder.wrap(tag);
		out.write(tempEncoder.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] buf, int offset) 
	{
		offset = pc.decodeElement(buf, offset);
		if(!pc.complete) return offset;
		offset = fw1.decodeElement(buf, offset);
		if(!fw1.complete) return offset;
		offset = fw2.decodeElement(buf, offset);
		if(!fw2.complete) return offset;
		offset = fw3.decodeElement(buf, offset);
		if(!fw3.complete) return offset;
		offset = fw4.decodeElement(buf, offset);
		if(!fw4.complete) return offset;
		offset = fw5.decodeElement(buf, offset);
		if(!fw5.complete) return offset;
		offset = fw6.decodeElement(buf, offset);
		if(!fw6.complete) return offset;
		offset = fw7.decodeElement(buf, offset);
		if(!fw7.complete) return offset;
		offset = fw8.decodeElement(buf, offset);
		if(!fw8.complete) return offset;
		
		if(!optionsChecked)
		{
			if(offset >= start + length)
			{
				return finishDecode(buf, offset);
			}
			
			detectOptionalField(buf, offset);
		}
		
		if (oc.isPresent())
		{
			offset = oc.decodeElement(buf, offset);
		}
		
		return finishDecode(buf, offset);
	}

	private void detectOptionalField(byte[] buf, int offset)
	{
		// a following SEQUENCE tag marks the optional field as present
		if(peekTag(buf, offset) == 0x30)
		{
			oc.setPresent(true);
		}
		
		optionsChecked = true;
	}
}
