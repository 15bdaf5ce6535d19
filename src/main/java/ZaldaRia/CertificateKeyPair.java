package ZaldaRia;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A certificate's key pair as TLS uses it; key type 1 = RSA, 2 = DSA.
 */
class CertificateKeyPair
{
  private PublicKey publicKey;
  private PrivateKey privateKey;

  public CertificateKeyPair(PublicKey publicKey, PrivateKey privateKey)
  {
    this.publicKey = publicKey;
    this.privateKey = privateKey;
  }

  public int getKeyType()
  {
    String alg = publicKey.getAlgorithm();
    // Any other algorithm name, such as "EC", gives 0. The match is case-sensitive.
    return "RSA".equals(alg) ? 1 : "DSA".equals(alg) ? 2 : 0;
  }

  public PublicKey getPublicKey()
  {
    return publicKey;
  }

  public PrivateKey getPrivateKey()
  {
    return privateKey;
  }
}
