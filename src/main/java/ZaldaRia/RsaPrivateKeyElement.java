/*
 * ASN.1 RSA private key: a SEQUENCE of nine integers (version, modulus, exponents, primes and CRT
 * values) followed by an optional other-prime-infos SEQUENCE. encode writes the members in order
 * into a scratch writer and wraps them in the SEQUENCE tag. decodeContent reads them in the same
 * order, returns early when a member is incomplete, and probes once for the optional field.
 */
package ZaldaRia;

class RsaPrivateKeyElement extends AsnElement 
{
	IntegerElement version = new IntegerElement();
	IntegerElement modulus = new IntegerElement();
	IntegerElement publicExponent = new IntegerElement();
	IntegerElement privateExponent = new IntegerElement();
	IntegerElement prime1 = new IntegerElement();
	IntegerElement prime2 = new IntegerElement();
	IntegerElement exponent1 = new IntegerElement();
	IntegerElement exponent2 = new IntegerElement();
	IntegerElement coefficient = new IntegerElement();
	OptionalElement otherPrimeInfos = new OptionalElement();
	
	/**
	 * Makes sure the optional-field probe runs at most once for this element.
	 */
	private boolean optionsChecked = false;
	
	public RsaPrivateKeyElement() 
	{
		tag = 0x30;
	}

	@Override
	public void encode(AsnWriter out) throws AppException 
	{
		AsnWriter tempEncoder = new AsnWriter();
		version.encode(tempEncoder);
		modulus.encode(tempEncoder);
		publicExponent.encode(tempEncoder);
		privateExponent.encode(tempEncoder);
		prime1.encode(tempEncoder);
		prime2.encode(tempEncoder);
		exponent1.encode(tempEncoder);
		exponent2.encode(tempEncoder);
		coefficient.encode(tempEncoder);
		
		if (otherPrimeInfos.isPresent())
		{
			// Forces the SEQUENCE tag on the optional field before it is written.
			otherPrimeInfos.setTag(0x30);
			otherPrimeInfos.encode(tempEncoder);
		}

		tempEncoder.wrap(tag);
		out.write(tempEncoder.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] buf, int offset) 
	{
		offset = version.decodeElement(buf, offset);
		if(!version.complete) return offset;
		offset = modulus.decodeElement(buf, offset);
		if(!modulus.complete) return offset;
		offset = publicExponent.decodeElement(buf, offset);
		if(!publicExponent.complete) return offset;
		offset = privateExponent.decodeElement(buf, offset);
		if(!privateExponent.complete) return offset;
		offset = prime1.decodeElement(buf, offset);
		if(!prime1.complete) return offset;
		offset = prime2.decodeElement(buf, offset);
		if(!prime2.complete) return offset;
		offset = exponent1.decodeElement(buf, offset);
		if(!exponent1.complete) return offset;
		offset = exponent2.decodeElement(buf, offset);
		if(!exponent2.complete) return offset;
		offset = coefficient.decodeElement(buf, offset);
		if(!coefficient.complete) return offset;
		
		if(!optionsChecked)
		{
			// When the integers fill the whole content, there is no optional field, and decoding
			// finishes without looking past the end.
			if(offset >= start + length)
			{
				return finishDecode(buf, offset);
			}
			
			detectOptionalField(buf, offset);
		}
		
		if (otherPrimeInfos.isPresent())
		{
			offset = otherPrimeInfos.decodeElement(buf, offset);
		}
		
		return finishDecode(buf, offset);
	}

	/**
	 * Any tag other than SEQUENCE leaves the field absent, so the bytes that follow go straight to
	 * finishDecode.
	 */
	private void detectOptionalField(byte[] buf, int offset)
	{
		// a following SEQUENCE tag marks the optional field as present
		if(peekTag(buf, offset) == 0x30)
		{
			otherPrimeInfos.setPresent(true);
		}
		
		optionsChecked = true;
	}
}
