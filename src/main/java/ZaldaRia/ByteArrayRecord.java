/*
 * Holds raw bytes as an ASN.1 element with tag 4 (OCTET STRING); encode writes them as one
 * element, and decode takes whatever remains in the stream.
 */
package ZaldaRia;

class ByteArrayRecord extends Asn1Type
{
byte[] data = new byte[0];

public ByteArrayRecord ()
{
 tag = 4;
}

public ByteArrayRecord (byte[] value)
{
 tag = 4;
 data = value;
}

@Override
public void encode(AsnStream stream)
	throws AppException
{
 stream.writeElement(data, tag);
}

@Override
public void decode(AsnStream stream)
	throws AppException
{
 // Read in the entire stream now.
 data = stream.readAll();
 endDecode(stream);
}
}
