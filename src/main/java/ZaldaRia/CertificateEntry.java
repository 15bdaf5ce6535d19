package ZaldaRia;

/**
 * One certificate loaded into a store, with its subject and private-key information.
 */
class CertificateEntry
{
  CertificateData certificate;
  String subject;
  Object keyInfo;
}
