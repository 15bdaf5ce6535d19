package ZaldaRia;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

/**
 * Base of the certificate stores: the loaded certificates, the selection, and the X.509 fields read through the JDK.
 */
abstract class CertificateStoreBase
{
  Vector certificates = new Vector();
  String selectedSubject = "";
  Object selectedHandle;

  String getSubject(CertificateData cert)
  {
    return cert.certificate.getSubjectX500Principal().toString();
  }

  byte[] getEncoded(CertificateData cert)
  {
    return cert.encoded;
  }

  String getIssuer(CertificateData cert)
  {
    return cert.certificate.getIssuerX500Principal().toString();
  }

  /** Serial number in hex. */
  String getSerialNumber(CertificateData cert)
  {
    return cert.certificate.getSerialNumber().toString(16).toUpperCase();
  }

  /** The SubjectPublicKeyInfo in hex. */
  String getPublicKey(CertificateData cert)
  {
    return StringUtils.toHex(cert.certificate.getPublicKey().getEncoded()).toUpperCase();
  }

  Date getEffectiveDate(CertificateData cert)
  {
    return cert.certificate.getNotBefore();
  }

  Date getExpirationDate(CertificateData cert)
  {
    return cert.certificate.getNotAfter();
  }

  /** Key usage flags: digitalSignature 0x80 ... cRLSign 0x02, encipherOnly 0x01, decipherOnly 0x8000; 0 without the extension. */
  int getKeyUsage(CertificateData cert)
  {
    boolean[] bits = cert.certificate.getKeyUsage();
    int flags = 0;
    for (int i = 0; bits != null && i < bits.length && i < 9; i++)
      if (bits[i]) flags |= i < 8 ? 0x80 >> i : 0x8000;
    return flags;
  }

  String getSignatureAlgorithm(CertificateData cert)
  {
    return cert.certificate.getSigAlgName();
  }

  int getVersion(CertificateData cert)
  {
    return cert.certificate.getVersion();
  }

  /** The extensions ([3] of the TBSCertificate), empty when there are none. */
  ExtensionsSequence getExtensions(CertificateData cert)
  {
    ExtensionsSequence extensions = new ExtensionsSequence();
    byte[] tbs;
    try
    {
      tbs = cert.certificate.getTBSCertificate();
    }
    catch (CertificateEncodingException e)
    {
      throw new AppException(e, 446, "Error decoding certificate: " + e.getMessage());
    }
    AsnSequence fields = new AsnSequence();
    fields.decodeElement(tbs, 0);
    for (int i = 0; i < fields.items.size(); i++)
    {
      AsnElement field = (AsnElement) fields.items.get(i);
      if (field.tag == 0xa3) extensions.decodeElement(field.content, 0);
    }
    return extensions;
  }
}
