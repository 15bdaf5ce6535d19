/*
 * Holds one connection's SSL 3 / TLS handshake state and does its key-exchange cryptography. It
 * derives key material with the SSL 3 or TLS 1.0 PRF, moves a premaster secret under RSA, and
 * signs and checks handshake hashes with RSA or DSA certificate keys. Derived secrets and keys go
 * into the read and write CipherState objects. The version field chooses the PRF and the wire
 * encoding, and isClient decides which state gets the client's or the server's material. The
 * export flag of readState.suite decides whether one 512 bit RSA key, shared by all instances,
 * takes the place of the certificate key, so version and readState.suite must be set before
 * deriving, decrypting or sizing keys.
 */
package ZaldaRia;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class TlsKeyExchange
{
  /**
   * isClient is true by default; every role-dependent choice below reads it, so a server must
   * clear it before keys or labels are set up.
   */
  public boolean isClient = true, isSessionResumed = false;
  public short version;
  public short cipherSuite;

  public byte[] clientRandom, serverRandom;
  public byte[] sessionId;
  public byte[] verifyData;

  public CertificateKeyPair localCertificate;
  public CertificateKeyPair peerCertificate;

  /**
   * Set through setRsaParams; while hasRsaParams is true these params replace the public key read
   * from an RSA certificate.
   */
  private RsaKeyParams rsaParams;
  private boolean hasRsaParams = false;

  public KeyInfo keyInfo;
  public CipherState readState = new CipherState();
  public CipherState writeState = new CipherState();

  /**
   * Shared by every instance and created at most once by generateDefaultRsaKey; the volatile flag
   * is written only after the key, so a thread that sees it true also sees the key.
   */
  private static RsaKeyParams defaultRsaKey;
  private static Object lock = new Object();
  private static volatile boolean defaultKeyReady = false;

  // ----------------------------------------------------------------------
  public boolean isSsl3()
  {
    // 768 is the wire value 0x0300 for SSL 3.0, 769 is 0x0301 for TLS 1.0, and 771 is 0x0303 for
    // TLS 1.2; isTls therefore also covers TLS 1.1 and 1.2.
    return version == 768;
  }

  public boolean isTls()
  {
    return version >= 769;
  }

  public boolean isTls12()
  {
    return version == 771;
  }

  // ----------------------------------------------------------------------
  public boolean isWriteReady()
  {
    return writeState.isReady();
  }

  // ----------------------------------------------------------------------
  public boolean isReadReady()
  {
    return readState.isReady();
  }

  // ----------------------------------------------------------------------
  public void setRsaParams(RsaKeyParams params)
  {
    rsaParams = params;
    hasRsaParams = true;
  }

  // ----------------------------------------------------------------------
  public int getKeySize()
  {
    // Negotiated key info takes priority; after that an export suite that uses the shared
    // temporary key reports that key's 512 bits.
    if (keyInfo != null)
      return keyInfo.getBitLength();

    if (usesLongRsaKey())
      return 512;
    else
    {
      try
      {
        // The modulus from toUnsignedBytes keeps a leading zero byte when its top bit is set, so
        // the signed BigInteger stays positive: 0x00 followed by 128 bytes gives 1024. Any failure
        // to read a key yields 0.
        RsaKeyParams params = isClient ? getPublicRsaParams(localCertificate) : getPrivateRsaParams(peerCertificate);
        return new BigInteger(params.modulus).bitLength();
      }
      catch (Exception ex)
      {
        return 0;
      }
    }
  }

  // ----------------------------------------------------------------------
  public void initClientState(byte[] messageDigestKey, byte[] encryptionKey) throws AppException
  {
    // Client-side secrets belong to the direction the client sends in, which is the write state
    // locally on a client and the read state on a server.
    if (isClient)
      writeState.setSecrets(messageDigestKey, encryptionKey);
    else
      readState.setSecrets(messageDigestKey, encryptionKey);
  }

  // ----------------------------------------------------------------------
  public void initServerState(byte[] messageDigestKey, byte[] encryptionKey) throws AppException
  {
    if (isClient)
      readState.setSecrets(messageDigestKey, encryptionKey);
    else
      writeState.setSecrets(messageDigestKey, encryptionKey);
  }

  // ----------------------------------------------------------------------
  public void initKeys(byte[] clientKey, byte[] serverKey) throws AppException
  {
    // Each side reads with the peer's key and writes with its own.
    if (isClient)
    {
      readState.setKey(serverKey);
      writeState.setKey(clientKey);
    }
    else
    {
      readState.setKey(clientKey);
      writeState.setKey(serverKey);
    }
  }

  // ----------------------------------------------------------------------
  public byte[] getFinishedLabel(boolean toServer)
  {
    // With toServer set, the local role's label is returned; otherwise the peer role's label. SSL
    // 3 and TLS use separate label constants.
    if (toServer)
    {
      if (isSsl3())
        return (isClient ? TlsConstants.SSL3_CLIENT_LABEL : TlsConstants.SSL3_SERVER_LABEL);

      return isClient ? TlsConstants.TLS_CLIENT_LABEL : TlsConstants.TLS_SERVER_LABEL;
    }
    else
    {
      if (isSsl3())
        return (isClient ? TlsConstants.SSL3_SERVER_LABEL : TlsConstants.SSL3_CLIENT_LABEL);

      return isClient ? TlsConstants.TLS_SERVER_LABEL : TlsConstants.TLS_CLIENT_LABEL;
    }
  }

  // ----------------------------------------------------------------------
  public TimedKeyEntry getSessionParams()
  {
    return new TimedKeyEntry(clientRandom, serverRandom);
  }

  // ----------------------------------------------------------------------
  public void copyFrom(TlsKeyExchange other)
  {
    // Arrays and certificates are assigned by reference, so both objects share them afterwards;
    // isClient, keyInfo and both cipher states are not copied.
    sessionId = other.sessionId;
    cipherSuite = other.cipherSuite;
    isSessionResumed = other.isSessionResumed;
    serverRandom = other.serverRandom;
    rsaParams = other.rsaParams;
    hasRsaParams = other.hasRsaParams;
    peerCertificate = other.peerCertificate;
    localCertificate = other.localCertificate;
    version = other.version;
    verifyData = other.verifyData;
    clientRandom = other.clientRandom;
  }

  // ----------------------------------------------------------------------
  // True for an export suite when the peer key is missing or longer than 512 bits
  public boolean usesLongRsaKey()
  {
    // A non-export suite never uses the temporary key. For an export suite, a missing certificate
    // or one whose private key cannot be read counts as long.
    if (readState.suite.isExportable())
    {
      if (peerCertificate != null)
      {
        try
        {
          RsaKeyParams params = getPrivateRsaParams(peerCertificate);
          return new BigInteger(params.modulus).bitLength() > 512;
        }
        catch (AppException ex)
        {
          return true;
        }
      }
      else
      {
        return true;
      }
    }
    return false;
  }

  // ----------------------------------------------------------------------
  // Lazily creates one shared 512 bit RSA key
  public static RsaKeyParams generateDefaultRsaKey() throws AppException
  {
    if (!defaultKeyReady)
    {
      synchronized (lock)
      {
        // Checked again under the lock so two threads that both saw the flag false generate the
        // key only once.
        if (!defaultKeyReady)
        {
          RsaKeyGenerator keyGen = (RsaKeyGenerator)CryptoUtil.getGenerator("RSA");
          CryptoUtil.initialize(keyGen, 512);

          defaultRsaKey = keyGen.generateKey(true);
          defaultKeyReady = true;
        }
      }
    }

    return defaultRsaKey;
  }

  // ----------------------------------------------------------------------
  public byte[] computeEncryptedSecret(byte[] secret, byte[] salt, byte[] seed, int length) throws Exception
  {
    // An empty salt leaves the seed unchanged; otherwise the salt is put in front of it before the
    // PRF runs.
    if (salt.length > 0)
      seed = TlsConstants.concat(salt, seed);

    return computeSecret(secret, seed, length);
  }

  // ----------------------------------------------------------------------
  public byte[] computeSecret(byte[] secret, byte[] seed, int length) throws Exception
  {
    // SSL 3 uses its own PRF, TLS 1.2 is rejected, and every other version value falls through to
    // the TLS 1.0 PRF.
    if (isSsl3())
      return computeSsl3Prf(secret, seed, length);

    if (isTls12())
      throw new AppException(278, "TLS 1.2 Not supported yet");

    return computeTls10Prf(secret, seed, length);
  }

  // ----------------------------------------------------------------------
  public byte[] computeTls10Prf(byte[] secret, byte[] seed, int length) throws AppException
  {
    int len = secret.length;
    // A 48 byte secret splits into bytes 0 to 23 and 24 to 47; a 5 byte secret gives half = 3, so
    // bytes 0 to 2 and 2 to 4.
    int half = (int)Math.ceil(len / 2.0);

    // For odd-length secrets the two halves share the middle byte
    byte[] secret0 = new byte[half];
    byte[] secret1 = new byte[half];

    System.arraycopy(secret, 0, secret0, 0, half);
    System.arraycopy(secret, len - half, secret1, 0, half);

    // HMAC-MD5 keyed with the first half, HMAC-SHA1 keyed with the second
    HmacMd5 hmacMd5 = new HmacMd5(secret0);
    HmacSha1 hmacSha1 = new HmacSha1(secret1);

    // Expand the seed with each hash and xor the results
    byte[] p_hash_md5 = computePHash(hmacMd5, seed, length);
    byte[] p_hash_sha1 = computePHash(hmacSha1, seed, length);

    // Both expansions return exactly length bytes, so the xor covers the full output.
    byte[] current = new byte[p_hash_md5.length];

    for (int i = 0; i < current.length; i++)
      current[i] = (byte)(p_hash_md5[i] ^ p_hash_sha1[i]);

    return current;
  }

  // ----------------------------------------------------------------------
  public byte[] computeSsl3Prf(byte[] secret, byte[] seed, int length) throws AppException
  {
    HashAlgorithm md5 = HashAlgorithm.create("MD5");
    HashAlgorithm sha1 = HashAlgorithm.create("SHA1");

    byte A = (byte)'A';

    int num = 1;
    // Each round adds one 16 byte MD5 digest, so a 48 byte request takes three rounds and a 50
    // byte request takes four, keeping 2 bytes of the last digest.
    byte[] ct = new byte[length];
    // Only the first num bytes of this buffer are hashed in a round.
    byte[] md = new byte[100];

    int remaining = ct.length;
    int index = 0;

    // Each round hashes 'A', 'BB', 'CCC', ... with the secret and seed
    while (remaining > 0)
    {
      for (int j = 0; j < num; j++)
        md[j] = A;

      sha1.initialize();
      sha1.transformBlock(md, 0, num, md, 0);
      sha1.transformBlock(secret, 0, secret.length, secret, 0);
      sha1.update(seed, 0, seed.length);

      // The SHA-1 result over the letters, secret and seed becomes the input hashed after the
      // secret in MD5.
      byte[] sh = CryptoUtil.digest(sha1);

      md5.initialize();
      md5.transformBlock(secret, 0, secret.length, secret, 0);
      md5.update(sh, 0, sh.length);

      byte[] digest = CryptoUtil.digest(md5);
      int len = Math.min(digest.length, remaining);
      System.arraycopy(digest, 0, ct, index, len);

      remaining -= len;
      index += len;
      num++;
      A++;
    }

    return ct;
  }

  // ----------------------------------------------------------------------
  public byte[] computePHash(Hmac hasher, byte[] seed, int length) throws AppException
  {
    // This is the P_hash expansion: A(0) is the seed, A(i) is the MAC of A(i-1), and each output
    // block is the MAC of A(i) followed by the seed.
    int idx = 0;
    byte[] bapl = new byte[length];
    byte[] atmp, btmp = seed;
    // ctmp is laid out as MAC-sized room for A(i) followed by a fixed copy of the seed, which is
    // why the seed is copied once to the tail before the loop.
    byte[] ctmp = new byte[hasher.getBitSize() / 8 + seed.length];

    System.arraycopy(seed, 0, ctmp, ctmp.length - seed.length, seed.length);

    while (idx < bapl.length)
    {
      // clone keeps a separate copy of each MAC, which becomes btmp for the next round.
      atmp = hasher.computeMac(btmp).clone();
      System.arraycopy(atmp, 0, ctmp, 0, atmp.length);

      byte[] output = hasher.computeMac(ctmp).clone();

      // With 20 byte SHA-1 blocks and length 48, the rounds copy 20, 20 and then 8 bytes.
      int len = Math.min(output.length, bapl.length - idx);
      System.arraycopy(output, 0, bapl, idx, len);
      idx += len;

      btmp = atmp;
    }

    return bapl;
  }

  // ----------------------------------------------------------------------
  public void writeEncryptedSecret(byte[] secret, ByteReader payload) throws Exception
  {
    CertificateKeyPair cert = localCertificate;
    byte[] enc = null;

    // Key type 1 is the RSA case; any other certificate type is rejected.
    if (cert.getKeyType() == 1)
    {
      enc = CryptoUtil.encrypt(getPublicRsaParams(cert), secret);
      int len = enc.length;

      // A zero first byte is dropped: a 129 byte result starting with 0 writes 128 bytes from
      // offset 1.
      if (enc[0] == 0)
        len--;

      // TLS puts the length before the encrypted secret, while SSL 3 writes the bytes with no
      // length.
      if (isTls())
      {
        payload.writeLength(len);
      }

      payload.write(enc, enc.length - len, len);
    }
    else
      throw new AppException(278, "Public Key Encryption only supported with RSA certificates");
  }

  // ----------------------------------------------------------------------
  public byte[] decryptSecret(byte[] cipher) throws Exception
  {
    CertificateKeyPair cert = peerCertificate;

    if (cert.getKeyType() != 1)
      throw new AppException(278, "Public Key Encryption only supported with RSA certificates");

    RsaKeyParams params;

    // For an export suite with a long or missing key, the shared 512 bit key decrypts in place of
    // the certificate key.
    if (usesLongRsaKey())
    {
      params = generateDefaultRsaKey();
    }
    else
    {
      params = getPrivateRsaParams(cert);
    }

    cipher = CryptoUtil.decrypt(params, cipher, false);
    // Only one leading zero byte is removed from the decrypted secret.
    return stripLeadingZero(cipher);
  }

  // ----------------------------------------------------------------------
  public boolean verifyWithLocalCert(byte[] hash, byte[] sign) throws Exception
  {
    return verifySignature(localCertificate, hash, sign);
  }

  // ----------------------------------------------------------------------
  public boolean verifySignature(CertificateKeyPair cert, byte[] hash, byte[] signed) throws Exception
  {
    if (cert.getKeyType() == 1)
    {
      // RSA verifies against the combined MD5 and SHA-1 hash.
      return CryptoUtil.verify(getPublicRsaParams(cert), signed, hash, "MD5SHA1");
    }
    else
    {
      // Unwrap r and s from the ASN.1 sequence into a raw signature
      AsnStream as = new AsnStream(signed);
      as.readSequence();

      byte[] r = stripLeadingZero(as.readInteger());
      byte[] s = stripLeadingZero(as.readInteger());

      // Each value is left-padded with zeros to 20 bytes, so the raw signature is r then s in 40
      // bytes; a 19 byte r gets one zero in front.
      signed = TlsConstants.concat(TlsConstants.concat(new byte[20 - r.length], r), TlsConstants.concat(new byte[20 - s.length], s));

      return CryptoUtil.verify(getDsaPublicParams(cert), signed, hash, "SHA1");
    }
  }

  // ----------------------------------------------------------------------
  public byte[] signHash(byte[] hash) throws AppException
  {
    // Signing uses the private key held in peerCertificate, the same certificate decryptSecret
    // reads.
    CertificateKeyPair cert = peerCertificate;

    if (cert.getKeyType() == 1)
    {
      byte[] signature = CryptoUtil.sign(getPrivateRsaParams(cert), hash, "MD5SHA1");

      return stripLeadingZero(signature);
    }
    else
    {
      byte[] signature = CryptoUtil.sign(getDsaPrivateParams(cert), hash, "SHA1");

      byte[] start;
      byte[] end;

      // The raw signature holds r in its first 20 bytes and s in the rest
      start = new byte[20];
      end = new byte[signature.length - start.length];

      System.arraycopy(signature, 0, start, 0, start.length);
      System.arraycopy(signature, start.length, end, 0, end.length);

      // Pack r and s as two integers in an ASN.1 sequence
      AsnStream as = new AsnStream();
      as.startSequence();
      // Tag 2 is an ASN.1 INTEGER; BigInteger adds a zero sign byte when the top bit is set, so an
      // r starting with 0x80 is written as 21 bytes.
      as.writeElement(new BigInteger(1, start).toByteArray(), 2);
      as.writeElement(new BigInteger(1, end).toByteArray(), 2);

      return as.toByteArray();
    }
  }

  // ----------------------------------------------------------------------
  public static byte[] stripLeadingZero(byte[] magArray)
  {
    // The input must be non-empty; at most one zero byte is removed, so { 0, 0, 5 } becomes { 0, 5
    // }.
    if (magArray[0] == 0)
    {
      byte[] tmp = new byte[magArray.length - 1];
      System.arraycopy(magArray, 1, tmp, 0, tmp.length);
      return tmp;
    }

    return magArray;
  }

  // ----------------------------------------------------------------------
  private RsaKeyParams getPrivateRsaParams(CertificateKeyPair cert) throws AppException
  {
    if (cert == null)
      throw new AppException(278, "Have no Certificate to get private keys from");

    RsaKeyParams keyParams = new RsaKeyParams();
    RSAPrivateKey key = (RSAPrivateKey)cert.getPrivateKey();

    keyParams.modulus = toUnsignedBytes(key.getModulus());
    keyParams.privateExponent = toUnsignedBytes(key.getPrivateExponent());

    // CRT fields and the public exponent are filled only when the key carries them; otherwise they
    // stay unset.
    if (key instanceof RSAPrivateCrtKey)
    {
      RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey)key;
      keyParams.publicExponent = toUnsignedBytes(crtKey.getPublicExponent());

      keyParams.primeP = toUnsignedBytes(crtKey.getPrimeP());
      keyParams.primeQ = toUnsignedBytes(crtKey.getPrimeQ());
      keyParams.primeExponentP = toUnsignedBytes(crtKey.getPrimeExponentP());
      keyParams.primeExponentQ = toUnsignedBytes(crtKey.getPrimeExponentQ());
      keyParams.crtCoefficient = toUnsignedBytes(crtKey.getCrtCoefficient());
    }

    return keyParams;
  }

  // ----------------------------------------------------------------------
  private RsaKeyParams getPublicRsaParams(CertificateKeyPair cert) throws AppException
  {
    if (cert == null || cert.getKeyType() != 1)
      throw new AppException(278, "No RSA Public Key Available");

    // The RSA type check runs first, so params set through setRsaParams are returned only for an
    // RSA certificate.
    if (hasRsaParams)
      return rsaParams;

    RSAPublicKey key = (RSAPublicKey)cert.getPublicKey();
    RsaKeyParams keyParams = new RsaKeyParams();

    // A certificate with no public key gives an empty params object rather than an exception.
    if (key != null)
    {
      keyParams.modulus = toUnsignedBytes(key.getModulus());
      keyParams.publicExponent = toUnsignedBytes(key.getPublicExponent());
    }

    return keyParams;
  }

  // ----------------------------------------------------------------------
  private DsaParams getDsaPrivateParams(CertificateKeyPair cert)
  {
    if (cert == null)
      throw new AppException(278, "Have no Certificate to get private keys from");

    DSAPrivateKey key = (DSAPrivateKey)cert.getPrivateKey();
    DsaParams keyParams = new DsaParams();
    DSAParams dsaParams = null;

    // A missing private key or missing domain parameters leaves the matching fields unset.
    if (key != null)
    {
      keyParams.x = toUnsignedBytes(key.getX());

      dsaParams = key.getParams();
    }

    if (dsaParams != null)
    {
      keyParams.p = toUnsignedBytes(dsaParams.getP());
      keyParams.g = toUnsignedBytes(dsaParams.getG());
      keyParams.q = toUnsignedBytes(dsaParams.getQ());
    }

    return keyParams;
  }

  // ----------------------------------------------------------------------
  private DsaParams getDsaPublicParams(CertificateKeyPair cert)
  {
    // Key type 2 is the DSA case; a missing key is rejected as well.
    if (cert == null || cert.getKeyType() != 2)
      throw new AppException(278, "No DSA Public Key Available");

    DSAPublicKey key = (DSAPublicKey)cert.getPublicKey();

    if (key == null)
      throw new AppException(278, "No DSA Public Key Available");

    DsaParams keyParams = new DsaParams();
    DSAParams dsaParams = null;

    if (key != null)
    {
      keyParams.y = toUnsignedBytes(key.getY());

      dsaParams = key.getParams();
    }

    if (dsaParams != null)
    {
      keyParams.p = toUnsignedBytes(dsaParams.getP());
      keyParams.g = toUnsignedBytes(dsaParams.getG());
      keyParams.q = toUnsignedBytes(dsaParams.getQ());
    }

    return keyParams;
  }

  // ----------------------------------------------------------------------
  private byte[] toUnsignedBytes(BigInteger bi)
  {
    if (bi == null)
      return null;

    // The bytes are read as a positive magnitude and encoded again, so a value whose top bit is
    // set keeps a leading zero: 255 gives { 0x00, 0xFF }.
    return new BigInteger(1, bi.toByteArray()).toByteArray();
  }
}
