/*
 * Plain holder for the fields of one selected certificate: callers fill it through the setters and
 * read it back through the getters and getHandle, and nothing here validates, converts or derives
 * one field from another.
 */
package ZaldaRia;

import java.util.Date;

/**
 * The fields of a certificate selected from a store, with its thumbprints.
 */
class CertificateInfo
{
  /**
   * getHandle and getEncoded both return this same array, so the handle is null until setEncoded
   * runs.
   */
  private byte[] encoded;
  private String issuer;
  private String serialNumber;
  private String publicKey;
  private Date effectiveDate;
  private String subject;
  private Date expirationDate;
  /**
   * Stays 0 until setKeyUsage is called, as version does.
   */
  private int keyUsage;
  private String signatureAlgorithm;
  private int version;
  private String storeSubject;
  /**
   * The three thumbprints are set independently; none is computed from encoded here, so they agree
   * with it only if the caller made them so.
   */
  private String md5Thumbprint;
  private String sha1Thumbprint;
  private String sha256Thumbprint;
  private ExtensionsSequence extensions;
  private Object keyInfo;

  /**
   * Keeps the caller's array itself, with no copy, so later changes to it show through getEncoded
   * and getHandle.
   */
  public void setEncoded(byte[] encoded) { this.encoded = encoded; }
  public void setIssuer(String issuer) { this.issuer = issuer; }
  public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
  public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
  /**
   * Date is mutable and is stored by reference, like the expiration date.
   */
  public void setEffectiveDate(Date effectiveDate) { this.effectiveDate = effectiveDate; }
  public void setSubject(String subject) { this.subject = subject; }
  public void setExpirationDate(Date expirationDate) { this.expirationDate = expirationDate; }
  public void setKeyUsage(int keyUsage) { this.keyUsage = keyUsage; }
  public void setSignatureAlgorithm(String signatureAlgorithm) { this.signatureAlgorithm = signatureAlgorithm; }
  public void setVersion(int version) { this.version = version; }
  public void setStoreSubject(String storeSubject) { this.storeSubject = storeSubject; }
  public void setMd5Thumbprint(String md5Thumbprint) { this.md5Thumbprint = md5Thumbprint; }
  public void setSha1Thumbprint(String sha1Thumbprint) { this.sha1Thumbprint = sha1Thumbprint; }
  public void setSha256Thumbprint(String sha256Thumbprint) { this.sha256Thumbprint = sha256Thumbprint; }
  public void setExtensions(ExtensionsSequence extensions) { this.extensions = extensions; }
  public void setKeyInfo(Object keyInfo) { this.keyInfo = keyInfo; }

  public byte[] getEncoded() { return encoded; }
  public String getIssuer() { return issuer; }
  public String getSubject() { return subject; }
  public Date getEffectiveDate() { return effectiveDate; }
  public Date getExpirationDate() { return expirationDate; }
  public String getMd5Thumbprint() { return md5Thumbprint; }
  public String getSha1Thumbprint() { return sha1Thumbprint; }
  public String getSha256Thumbprint() { return sha256Thumbprint; }
  public ExtensionsSequence getExtensions() { return extensions; }

  /** Identifies the selected certificate: its encoding. */
  public Object getHandle() { return encoded; }
}
