/*
 * Decodes a DER SEQUENCE (tag 0x30) as an X.509 certificate: the base decoding runs first, then a
 * finished element's bytes are copied out and parsed once by the JDK factory, with parse failures
 * rethrown as AppException.
 */
package ZaldaRia;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * X.509 Certificate element; once decoded, the JDK's CertificateFactory parses its encoding.
 */
class CertificateData extends AsnElement
{
  byte[] encoded;
  X509Certificate certificate;

  public CertificateData()
  {
    tag = 0x30;
  }

  @Override
  public int decodeElement(byte[] data, int offset)
  {
    int end = super.decodeElement(data, offset);
    // Parses only when the element is complete and has not been parsed yet.
    if (complete && certificate == null)
    {
      encoded = Arrays.copyOfRange(data, offset, end);
      try
      {
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
      }
      catch (CertificateException e)
      {
        throw new AppException(e, 446, "Error decoding certificate: " + e.getMessage());
      }
    }
    return end;
  }
}
