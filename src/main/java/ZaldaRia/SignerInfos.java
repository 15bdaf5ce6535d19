/*
 * ASN.1 collection of SignerInfo entries with tag 49, kept in a Vector. encode writes each entry
 * into a child stream, failing on any element that is not a SignerInfo, then appends the child to
 * the parent stream under the tag. decode opens a nested stream, checks its tag, replaces the
 * list, reads entries until the nested stream ends and closes it, so decoding discards any entries
 * added earlier.
 */
package ZaldaRia;

import java.util.Vector;

 class SignerInfos extends Asn1Type
{

     public SignerInfos()
    {
        super.tag = 49;
    }

     public void addSignerInfo(SignerInfo signerInfo)
    {
        signerInfos.add(signerInfo);
    }

     public int getSignerInfoCount()
    {
        return signerInfos.size();
    }

     public SignerInfo getSignerInfo(int i)
    {
        return (SignerInfo)signerInfos.get(i);
    }

    @Override
     public void encode(AsnStream asnStream)
            throws AppException
    {
        AsnStream childStream = new AsnStream();
        for(int i = 0; i < signerInfos.size(); i++)
        {
            if(!(signerInfos.get(i) instanceof SignerInfo))
                throw new AppException(222, "Type validation error in SignerInfos.");
            ((SignerInfo)signerInfos.get(i)).encode(childStream);
        }

        childStream.setTag(super.tag);
        asnStream.append(childStream.getBuffer(), childStream.getOffset(), childStream.getLength(), childStream.getTag());
    }

    @Override
     public void decode(AsnStream asnStream)
            throws AppException
    {
        AsnStream childStream = asnStream.openNested();
        checkTag(childStream);
        signerInfos = new Vector();
        do
        {
            // An empty nested stream leaves an empty list.
            if(childStream.isAtEnd())
                break;
            SignerInfo signerInfo = new SignerInfo();
            signerInfo.decode(childStream);
            signerInfos.add(signerInfo);
        } while(true);
        childStream.closeNested();
    }

    Vector signerInfos = new Vector();
}
