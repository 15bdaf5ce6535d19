package ZaldaRia;

/**
 * A certificate store: loads a blob of certificates and selects one.
 */
interface CertificateSource
{
  void loadBlob(int blobType, byte[] certBytes, String password);

  CertificateInfo findCertificate(String subject, byte[] encoded);
}
