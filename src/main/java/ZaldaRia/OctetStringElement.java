package ZaldaRia;

/**
 * Contains data for OCTET STRING elements in a sequence or set.
 */
class OctetStringElement extends AsnElement
{
    /**
     * Initializes a new instance of the OCTET STRING class.
     */
    public OctetStringElement()
    {
        super();
        // 0x04 is the universal OCTET STRING tag.
        tag = 0x04;
    }

    /**
     * Initializes a new instance of the OctetStringElement class.
     * @param data The octets value of the value to be encoded.
     */
    public OctetStringElement(byte[] data)
    {
        super();
        tag = 0x04;
        // The array is stored as given, not copied, so later changes to it show up in the
        // encoding.
        value = data;
    }

    /**
     * Write the elements of a DER element or universal type using a AsnWriter.
     * @param writer The destination AsnWriter.
     */
    @Override
    public void encode( AsnWriter writer ) throws AppException
    {
        // Writes the octets as one primitive element with this tag.
        writer.writeTagged( value, tag );
    }
}
