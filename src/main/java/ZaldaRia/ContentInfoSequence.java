package ZaldaRia;

class ContentInfoSequence extends SequenceBase
{
    public ContentInfoSequence()
    {
        super();
        tag = 0x30;
    }

    @Override
    public void encode(DerEncoder encoder) throws AppException
    {
        DerEncoder tempEncoder = new DerEncoder();
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i) instanceof ContentInfo)
            {
                ContentInfo contentInfo = (ContentInfo)items.get(i);
                contentInfo.encode( tempEncoder );
            }
            else
                throw new  AppException(222,"Type validation error in ContentInfos.");
        }

        tempEncoder.wrapInTag( tag );
        encoder.append( tempEncoder.toByteArray() );
    }

    @Override
    protected AsnItem newItem()
    {
        return new ContentInfo();
    }
}
