package ZaldaRia;

import java.util.Vector;

/**
 * PKCS#7 SignedData { version, digestAlgorithms, contentInfo, [0] certificates, [1] crls, signerInfos }.
 */
class SignedData extends AsnElement
{
  IntegerElement version = new IntegerElement();
  AsnElement digestAlgorithms = new AsnElement();
  ContentInfo contentInfo = new ContentInfo();
  Vector certificates = new Vector();
  AsnElement crls = new AsnElement();
  AsnElement signerInfos = new AsnElement();

  public SignedData()
  {
    tag = 0x30;
    digestAlgorithms.tag = 0x31;
    crls.tag = 0xa1;
    signerInfos.tag = 0x31;
  }

  /**
   * Reads the fields in order; when one is incomplete, decoding stops and returns the offset
   * reached so far.
   */
  @Override
  protected int decodeContent(byte[] data, int offset)
  {
    offset = version.decodeElement(data, offset);
    if (!version.complete) return offset;
    offset = digestAlgorithms.decodeElement(data, offset);
    if (!digestAlgorithms.complete) return offset;
    offset = contentInfo.decodeElement(data, offset);
    if (!contentInfo.complete) return offset;
    // Certificates [0] and crls [1] are optional and decoded only when their tag comes next.
    if (peekTag(data, offset) == 0xa0)
    {
      AsnSequence certs = new AsnSequence()
      {
        @Override
        protected AsnElement createElement()
        {
          return new CertificateData();
        }
      };
      certs.tag = 0xa0;
      offset = certs.decodeElement(data, offset);
      if (!certs.complete) return offset;
      // Replaces the empty default vector; without a [0] element certificates stays empty.
      certificates = certs.items;
    }
    if (peekTag(data, offset) == 0xa1)
    {
      offset = crls.decodeElement(data, offset);
      if (!crls.complete) return offset;
    }
    offset = signerInfos.decodeElement(data, offset);
    if (!signerInfos.complete) return offset;
    return finishDecode(data, offset);
  }
}
