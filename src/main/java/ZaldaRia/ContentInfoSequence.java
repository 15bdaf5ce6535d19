/*
 * DER SEQUENCE (tag 0x30) of ContentInfo elements: each item is encoded into a scratch encoder,
 * the result is wrapped under the tag and appended to the caller's encoder, and createElement
 * yields ContentInfo as the element type.
 */
package ZaldaRia;

class ContentInfoSequence extends AsnSequence
{
    public ContentInfoSequence()
    {
        super();
        tag = 0x30;
    }

    @Override
    public void encode(AsnWriter encoder) throws AppException
    {
        AsnWriter tempEncoder = new AsnWriter();
        for (int i = 0; i < items.size(); i++)
        {
            // An item of any other type aborts with code 222 before anything reaches the outer
            // encoder.
            if (items.get(i) instanceof ContentInfo)
            {
                ContentInfo contentInfo = (ContentInfo)items.get(i);
                contentInfo.encode( tempEncoder );
            }
            else
                throw new  AppException(222,"Type validation error in ContentInfos.");
        }

        tempEncoder.wrap( tag );
        encoder.write( tempEncoder.toByteArray() );
    }

    @Override
    protected AsnElement createElement()
    {
        return new ContentInfo();
    }
}
