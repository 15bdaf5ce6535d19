package ZaldaRia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAParameterSpec;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.ietf.jgss.Oid;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ASN.1 structures, X.509 names and extensions, and the PKCS#7 certificate store, checked against the JDK's encodings.
 */
public class AsnTest
{
  /**
   * These are built once by makeCertificates and shared by every test.
   */
  static File dir;
  static KeyPair caKeys;
  static X509Certificate ca;
  static X509Certificate leaf;
  static byte[] p7b;

  /** A CA and a leaf certificate it signed (with subject alternative names and key usage), both in a .p7b. */
  @BeforeClass
  public static void makeCertificates() throws Exception
  {
    dir = Files.createTempDirectory("asntest").toFile();
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    // 1024-bit keys. certificationRequestInfoRoundTrips expects the SubjectPublicKeyInfo header
    // that this key size produces.
    g.initialize(1024);
    caKeys = g.generateKeyPair();
    // The CA is self-signed: subject and issuer are equal, serial 1, no extensions.
    ca = makeCertificate("CN=Test CA, O=Acme, C=US", "CN=Test CA, O=Acme, C=US", caKeys.getPublic(), caKeys.getPrivate(), 1, false);
    // The issuer string must equal the CA subject, or the leaf does not chain to the CA.
    leaf = makeCertificate("CN=leaf.example.com, O=Acme, C=US", "CN=Test CA, O=Acme, C=US", g.generateKeyPair().getPublic(),
        caKeys.getPrivate(), 2, true);
    // The leaf comes first, then the CA, encoded as a PKCS#7 certificate path.
    p7b = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(leaf, ca)).getEncoded("PKCS7");
  }

  @AfterClass
  public static void cleanUp()
  {
    for (File f : dir.listFiles()) f.delete();
    dir.delete();
  }

  /**
   * Validity times in epoch milliseconds. Both fall before 2050, so they are written as UTCTime
   * (tag 0x17, two-digit year).
   */
  static final long NOT_BEFORE = 1700000000000L;
  static final long NOT_AFTER = 1900000000000L;

  /** Builds a certificate with the ASN.1 writer and signs it with the JDK; the JDK's CertificateFactory parses it. */
  static X509Certificate makeCertificate(String subject, String issuer, PublicKey key, PrivateKey signer, int serial,
      boolean withExtensions) throws Exception
  {
    AsnWriter tbs = new AsnWriter();
    // Version value 2 means v3, which the extensions on the leaf require.
    ExplicitElement version = new ExplicitElement();
    IntegerElement v2 = new IntegerElement();
    v2.value = new byte[] { 2 };
    version.inner = v2;
    version.encode(tbs);
    IntegerElement serialNumber = new IntegerElement();
    // toByteArray gives minimal two's complement: serial 1 becomes {1}.
    serialNumber.value = BigInteger.valueOf(serial).toByteArray();
    serialNumber.encode(tbs);
    AlgorithmIdentifier alg = new AlgorithmIdentifier();
    // sha256WithRSAEncryption with NULL parameters. The same identifier is written again after the
    // signature, and the two must match.
    alg.algorithm.value = "1.2.840.113549.1.1.11";
    alg.parameters = new NullAsnType();
    alg.parameters.setPresent(true);
    alg.encode(tbs);
    tbs.write(new X500Principal(issuer).getEncoded());
    // The zone must be UTC, or the encoded times shift by the host's offset.
    SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
    utc.setTimeZone(TimeZone.getTimeZone("UTC"));
    AsnWriter validity = new AsnWriter();
    validity.writeTagged(StringUtils.stringToBytes(utc.format(new Date(NOT_BEFORE))), 0x17);
    validity.writeTagged(StringUtils.stringToBytes(utc.format(new Date(NOT_AFTER))), 0x17);
    validity.wrap(0x30);
    tbs.write(validity.toByteArray());
    tbs.write(new X500Principal(subject).getEncoded());
    tbs.write(key.getEncoded());
    if (withExtensions)
    {
      AsnWriter names = new AsnWriter();
      String[] values = { "www.example.com", "10.1.2.3", "me@example.com" };
      // These are the context tags [2] dNSName, [7] iPAddress and [1] rfc822Name, index-aligned
      // with values.
      int[] tags = { 0x82, 0x87, 0x81 };
      for (int i = 0; i < 3; i++)
      {
        GeneralName name = new GeneralName();
        name.tag = tags[i];
        name.name = values[i];
        name.encode(names);
      }
      names.wrap(0x30);
      Extension san = new Extension();
      san.extnId.value = "2.5.29.17";
      san.extnValue.value = names.toByteArray();
      Extension keyUsage = new Extension();
      keyUsage.extnId.value = "2.5.29.15";
      keyUsage.critical = true;
      // KeyUsage BIT STRING: 2 content bytes, 5 unused bits. 0xa0 sets bits 0 and 2, which the JDK
      // test reads back.
      keyUsage.extnValue.value = new byte[] { 3, 2, 5, (byte) 0xa0 };
      ExtensionsSequence extensions = new ExtensionsSequence();
      extensions.items.add(san);
      extensions.items.add(keyUsage);
      ExplicitElement wrapper = new ExplicitElement();
      // Extensions sit in [3] EXPLICIT, the constructed context tag 0xa3.
      wrapper.tag = 0xa3;
      wrapper.inner = extensions;
      wrapper.encode(tbs);
    }
    // The signature covers exactly these TBSCertificate bytes, so nothing may be added to tbs
    // after this.
    tbs.wrap(0x30);
    byte[] tbsDer = tbs.toByteArray();
    Signature s = Signature.getInstance("SHA256withRSA");
    s.initSign(signer);
    s.update(tbsDer);
    byte[] sig = s.sign();
    AsnWriter cert = new AsnWriter();
    cert.write(tbsDer);
    alg.encode(cert);
    // A BIT STRING starts with an unused-bits octet. It stays 0 because the signature is whole
    // bytes.
    byte[] bits = new byte[sig.length + 1];
    System.arraycopy(sig, 0, bits, 1, sig.length);
    cert.writeTagged(bits, 3);
    cert.wrap(0x30);
    return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert.toByteArray()));
  }

  static byte[] encode(AsnElement e)
  {
    AsnWriter w = new AsnWriter();
    e.encode(w);
    return w.toByteArray();
  }

  static String hex(byte[] b)
  {
    return StringUtils.toHex(b).toUpperCase();
  }

  // ---- PKCS#7 store

  @Test
  public void p7bBundleLoadsAndCertificateIsFound() throws Exception
  {
    File f = new File(dir, "bundle.p7b");
    Files.write(f.toPath(), p7b);
    Pkcs7CertificateStore store = new Pkcs7CertificateStore();
    // This call passes type 11 with a file path. The other tests pass type 0 with the bytes
    // themselves, PEM or DER.
    store.loadBlob(11, StringUtils.stringToBytes(f.getPath()), "");

    // A fragment of the subject is enough to find the leaf.
    CertificateInfo info = store.findCertificate("leaf.example", null);
    assertEquals(leaf.getSubjectX500Principal().toString(), info.getSubject());
    assertEquals("CN=Test CA, O=Acme, C=US", info.getIssuer());
    // The dates must agree with the JDK's to the second, as written from NOT_BEFORE and NOT_AFTER.
    assertEquals(leaf.getNotBefore(), info.getEffectiveDate());
    assertEquals(leaf.getNotAfter(), info.getExpirationDate());
    assertArrayEquals(leaf.getEncoded(), info.getEncoded());
    // Thumbprints are uppercase hex digests of the DER encoding.
    assertEquals(hex(MessageDigest.getInstance("SHA-1").digest(leaf.getEncoded())), info.getSha1Thumbprint());
    assertEquals(hex(MessageDigest.getInstance("SHA-256").digest(leaf.getEncoded())), info.getSha256Thumbprint());
    assertEquals(hex(MessageDigest.getInstance("MD5").digest(leaf.getEncoded())), info.getMd5Thumbprint());
  }

  @Test
  public void storeSelectsByExactSubjectOrEncodingAndReadsPem() throws Exception
  {
    // The MIME encoder breaks lines at 76 characters with CRLF, so the store must accept line
    // breaks inside the base64 body.
    String pemText = "-----BEGIN PKCS7-----\r\n" + java.util.Base64.getMimeEncoder().encodeToString(p7b) + "\r\n-----END PKCS7-----\r\n";
    Pkcs7CertificateStore store = new Pkcs7CertificateStore();
    store.loadBlob(0, StringUtils.stringToBytes(pemText), "");
    // the subject compared without case, or the certificate's encoding
    assertEquals("CN=Test CA, O=Acme, C=US", store.findCertificate("cn=test ca, o=acme, c=us", null).getSubject());
    // The subject does not match here, so the encoding alone selects the CA.
    assertEquals(ca.getSubjectX500Principal().toString(), store.findCertificate("nothing", ca.getEncoded()).getSubject());
    try
    {
      store.findCertificate("no such subject", null);
      fail();
    }
    catch (AppException e)
    {
      // Code 272 when no certificate matches.
      assertEquals(272, e.getCode());
    }
  }

  @Test
  public void storeRejectsMissingFileAndNonSignedData() throws Exception
  {
    try
    {
      new Pkcs7CertificateStore().loadBlob(11, StringUtils.stringToBytes(new File(dir, "none.p7b").getPath()), "");
      fail();
    }
    catch (AppException e)
    {
      // Code 303 for a file that does not exist.
      assertEquals(303, e.getCode());
    }
    // ContentInfo { id-data, [0] OCTET STRING }
    byte[] data = { 0x30, 0x11, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07, 0x01,
        (byte) 0xa0, 0x04, 0x04, 0x02, 0x01, 0x02 };
    try
    {
      new Pkcs7CertificateStore().loadBlob(0, data, "");
      fail();
    }
    catch (AppException e)
    {
      // Code 271 when the ContentInfo type is data rather than signedData.
      assertEquals(271, e.getCode());
    }
  }

  // ---- X.509 names and extensions

  @Test
  public void certificatesWrittenWithTheAsnTypesAreAcceptedByTheJdk() throws Exception
  {
    // verify proves the JDK accepts the signature over the TBS bytes built by hand.
    leaf.verify(caKeys.getPublic());
    // The JDK lists each name as [type, value], in the order written.
    assertEquals("[[2, www.example.com], [7, 10.1.2.3], [1, me@example.com]]", leaf.getSubjectAlternativeNames().toString());
    assertTrue(leaf.getCriticalExtensionOIDs().contains("2.5.29.15"));
    assertTrue(leaf.getKeyUsage()[0] && !leaf.getKeyUsage()[1] && leaf.getKeyUsage()[2]);
  }

  @Test
  public void certificateExtensionsAndSubjectAltNamesDecode() throws Exception
  {
    Pkcs7CertificateStore store = new Pkcs7CertificateStore();
    store.loadBlob(0, p7b, "");
    CertificateInfo info = store.findCertificate("leaf", null);
    Extension san = null;
    for (int i = 0; i < info.getExtensions().items.size(); i++)
    {
      Extension e = (Extension) info.getExtensions().items.get(i);
      if (e.extnId.value.equals("2.5.29.17")) san = e;
    }
    assertNotNull(san);
    byte[] jdkValue = leaf.getExtensionValue("2.5.29.17");
    // The JDK wraps extnValue in one more OCTET STRING. Skipping 2 bytes (tag and short length)
    // leaves the raw value, which holds while the value is under 128 bytes.
    assertArrayEquals(Arrays.copyOfRange(jdkValue, 2, jdkValue.length), san.extnValue.value);

    // GeneralNames ::= SEQUENCE OF GeneralName
    AsnElement names = new AsnElement();
    names.decodeElement(san.extnValue.value, 0);
    byte[] c = names.content;
    String[] expected = { "www.example.com", "10.1.2.3", "me@example.com" };
    int[] types = { 2, 7, 1 };
    List<List<?>> jdkNames = new java.util.ArrayList<List<?>>(leaf.getSubjectAlternativeNames());
    AsnWriter again = new AsnWriter();
    int ofs = 0;
    for (int i = 0; i < 3; i++)
    {
      GeneralName n = new GeneralName();
      // decodeElement returns the offset after the element, so ofs walks the list.
      ofs = n.decodeElement(c, ofs);
      assertEquals(expected[i], n.name);
      assertEquals(types[i], n.type);
      assertTrue(jdkNames.toString().contains(expected[i]));
      GeneralName out = new GeneralName();
      // 0x80 | type rebuilds the primitive context tag, for example type 2 gives 0x82.
      out.tag = 0x80 | n.type;
      out.name = n.name;
      out.encode(again);
    }
    // All content must be consumed, with no bytes left over.
    assertEquals(c.length, ofs);
    assertArrayEquals(c, again.toByteArray());
  }

  @Test
  public void subjectAltNameOfOtherKindsDecodes()
  {
    // directoryName [4] { Name }: no null pointer, the element is passed over
    byte[] name = new X500Principal("CN=x").getEncoded();
    // A two-byte header assumes the name fits a one-byte length, that is, under 128 bytes.
    byte[] dir = new byte[name.length + 2];
    dir[0] = (byte) 0xa4;
    dir[1] = (byte) name.length;
    System.arraycopy(name, 0, dir, 2, name.length);
    GeneralName n = new GeneralName();
    assertEquals(dir.length, n.decodeElement(dir, 0));
    assertEquals(4, n.type);

    // otherName with the Microsoft user principal name
    AsnWriter upn = new AsnWriter();
    // otherName: the type-id OID, then [0] EXPLICIT holding a UTF8String (tag 0x0c). The outer
    // 0xa0 is GeneralName [0].
    upn.writeObjectIdentifier("1.3.6.1.4.1.311.20.2.3", 6);
    AsnWriter utf8 = new AsnWriter();
    utf8.writeTagged(StringUtils.stringToBytes("user@corp"), 0x0c);
    utf8.wrap(0xa0);
    upn.write(utf8.toByteArray());
    upn.wrap(0xa0);
    GeneralName o = new GeneralName();
    o.decodeElement(upn.toByteArray(), 0);
    assertEquals("user@corp", o.name);
    // Type 0 is otherName.
    assertEquals(0, o.type);
  }

  @Test
  public void namesDecodeAndEncodeAsTheJdkDoes() throws Exception
  {
    byte[] der = new X500Principal("CN=Test, O=Acme, C=US").getEncoded();
    RdnSequenceElement name = new RdnSequenceElement();
    assertEquals(der.length, name.decodeElement(der, 0));
    assertEquals(3, name.items.size());
    AttributeTypeAndValue first = (AttributeTypeAndValue) ((RdnElement) name.items.get(0)).items.get(0);
    assertEquals("2.5.4.6", first.attributeType.value);
    assertArrayEquals(der, encode(name));

    // the stream dialect's RDN SET
    AsnStream nameStream = new AsnStream(der).openNested();
    RdnSequence rdn = new RdnSequence();
    rdn.decode(nameStream);
    assertEquals("2.5.4.6", rdn.getRdn(0).type);
    AsnStream out = new AsnStream();
    rdn.encode(out);
    // This is the first RDN SET. Offset 2 skips the Name header, and 13 bytes is SET 2 + SEQUENCE
    // 2 + OID 5 + PrintableString "US" 4.
    assertArrayEquals(Arrays.copyOfRange(der, 2, 2 + 13), out.toByteArray());

    // IssuerAndSerialNumber
    AsnWriter w = new AsnWriter();
    w.write(der);
    // 4660 is 0x1234: two content bytes, checked below.
    w.writeTagged(BigInteger.valueOf(4660).toByteArray(), 2);
    w.wrap(0x30);
    byte[] ias = w.toByteArray();
    IssuerAndSerialNumber codec = new IssuerAndSerialNumber();
    assertEquals(ias.length, codec.decodeElement(ias, 0));
    assertArrayEquals(new byte[] { 0x12, 0x34 }, codec.serialNumber.value);
    assertArrayEquals(ias, encode(codec));
  }

  @Test
  public void objectIdentifiersMatchTheJdk() throws Exception
  {
    // In 2.999.3 the first two arcs combine as 40 * 2 + 999 = 1079, which takes two base-128
    // bytes.
    for (String oid : new String[] { "1.2.840.113549.1.1.11", "2.5.29.17", "2.999.3", "1.3.6.1.4.1.311.20.2.3" })
    {
      byte[] jdk = new Oid(oid).getDER();
      ObjectIdentifierEncoder e = new ObjectIdentifierEncoder();
      e.value = oid;
      assertArrayEquals(oid, jdk, encode(e));
      DefaultFunction d = new DefaultFunction();
      d.decodeElement(jdk, 0);
      assertEquals(oid, d.value);
    }
  }

  // ---- key structures

  @Test
  public void privateKeyInfoAndRsaPrivateKeyRoundTrip() throws Exception
  {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(1024);
    RSAPrivateCrtKey key = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
    // An RSA private key's encoding is a PKCS#8 PrivateKeyInfo.
    byte[] pkcs8 = key.getEncoded();

    PrivateKeyInfo info = new PrivateKeyInfo();
    assertEquals(pkcs8.length, info.decodeElement(pkcs8, 0));
    assertEquals("1.2.840.113549.1.1.1", info.privateKeyAlgorithm.algorithm.value);
    // The JDK writes no attributes.
    assertFalse(info.attributes.isPresent());
    assertArrayEquals(pkcs8, encode(info));

    // The privateKey OCTET STRING holds the PKCS#1 RSAPrivateKey.
    byte[] rsa = info.privateKey.value;
    RsaPrivateKeyElement seq = new RsaPrivateKeyElement();
    assertEquals(rsa.length, seq.decodeElement(rsa, 0));
    // BigInteger reads two's complement. The DER leading zero byte keeps the modulus positive.
    assertEquals(key.getModulus(), new BigInteger(seq.modulus.value));
    assertEquals(key.getPrivateExponent(), new BigInteger(seq.privateExponent.value));
    assertEquals(key.getCrtCoefficient(), new BigInteger(seq.coefficient.value));
    assertFalse(seq.otherPrimeInfos.isPresent());
    assertArrayEquals(rsa, encode(seq));
  }

  @Test
  public void optionalTrailingFieldsRoundTrip() throws Exception
  {
    // RSAPrivateKey with otherPrimeInfos: the field is a SEQUENCE both ways
    RsaPrivateKeyElement seq = new RsaPrivateKeyElement();
    IntegerElement[] ints = { seq.version, seq.modulus, seq.publicExponent, seq.privateExponent, seq.prime1, seq.prime2, seq.exponent1, seq.exponent2, seq.coefficient };
    // Values 1 to 9, one byte each.
    for (int i = 0; i < ints.length; i++) ints[i].value = new byte[] { (byte) (i + 1) };
    seq.otherPrimeInfos.setPresent(true);
    seq.otherPrimeInfos.value = new byte[] { 0x02, 0x01, 0x07 };
    byte[] der = encode(seq);
    RsaPrivateKeyElement back = new RsaPrivateKeyElement();
    back.decodeElement(der, 0);
    assertTrue(back.otherPrimeInfos.isPresent());
    assertArrayEquals(der, encode(back));

    // a SEQUENCE after the element is not taken as its optional field
    seq.otherPrimeInfos.setPresent(false);
    byte[] plain = encode(seq);
    byte[] followed = Arrays.copyOf(plain, plain.length + 2);
    // An empty SEQUENCE (0x30 0x00) follows the element. Decoding must stop at plain.length.
    followed[plain.length] = 0x30;
    RsaPrivateKeyElement only = new RsaPrivateKeyElement();
    assertEquals(plain.length, only.decodeElement(followed, 0));
    assertFalse(only.otherPrimeInfos.isPresent());

    // PrivateKeyInfo with [0] attributes
    AsnWriter w = new AsnWriter();
    // Version 0, an AlgorithmIdentifier with OID 1.2 (0x2a), the key OCTET STRING, then [0]
    // holding an empty SET.
    w.writeTagged(new byte[] { 0 }, 2);
    w.write(new byte[] { 0x30, 0x03, 0x06, 0x01, 0x2a });
    w.writeTagged(new byte[] { 1, 2 }, 4);
    w.writeTagged(new byte[] { 0x31, 0x00 }, 0xa0);
    w.wrap(0x30);
    byte[] pki = w.toByteArray();
    PrivateKeyInfo info = new PrivateKeyInfo();
    info.decodeElement(pki, 0);
    assertTrue(info.attributes.isPresent());
    assertArrayEquals(pki, encode(info));
  }

  @Test
  public void dssParametersMatchTheJdk() throws Exception
  {
    AlgorithmParameters ap = AlgorithmParameters.getInstance("DSA");
    // Small values keep each INTEGER at one or two bytes; 283 is 0x01 0x1b.
    ap.init(new DSAParameterSpec(BigInteger.valueOf(283), BigInteger.valueOf(47), BigInteger.valueOf(60)));
    byte[] der = ap.getEncoded();
    DssParameters params = new DssParameters();
    assertEquals(der.length, params.decodeElement(der, 0));
    assertEquals(283, new BigInteger(params.p.value).intValue());
    assertEquals(60, new BigInteger(params.g.value).intValue());
    assertArrayEquals(der, encode(params));
  }

  @Test
  public void certificationRequestInfoRoundTrips() throws Exception
  {
    // CertificationRequestInfo { version 0, subject Name, SubjectPublicKeyInfo, [0] attributes } from the JDK's parts
    AsnWriter w = new AsnWriter();
    w.writeTagged(new byte[] { 0 }, 2);
    w.write(leaf.getSubjectX500Principal().getEncoded());
    w.write(leaf.getPublicKey().getEncoded());
    // An empty [0] attributes field.
    w.writeTagged(new byte[0], 0xa0);
    w.wrap(0x30);
    byte[] der = w.toByteArray();
    CertificationRequestInfo info = new CertificationRequestInfo();
    info.decode(new AsnStream(der));
    assertEquals(0, info.version.version);
    // raw holds the SubjectPublicKeyInfo without its header. A 1024-bit RSA key gives 162 bytes,
    // so the header is 0x30 0x81 0x9f (159 content bytes).
    assertArrayEquals(leaf.getPublicKey().getEncoded(), concat(new byte[] { 0x30, (byte) 0x81, (byte) 0x9f }, info.subjectPublicKeyInfo.raw));
    AsnStream out = new AsnStream();
    info.encode(out);
    assertArrayEquals(der, out.toByteArray());
  }

  static byte[] concat(byte[] a, byte[] b)
  {
    byte[] r = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  // ---- stream dialect

  @Test
  public void streamTypesRoundTrip() throws Exception
  {
    ByteArrayRecord rec = new ByteArrayRecord(new byte[] { 1, 2, 3 });
    AsnStream s = new AsnStream();
    rec.encode(s);
    // OCTET STRING tag 4, length 3.
    assertArrayEquals(new byte[] { 4, 3, 1, 2, 3 }, s.toByteArray());
    ByteArrayRecord back = new ByteArrayRecord();
    back.decode(new AsnStream(s.toByteArray()));
    assertArrayEquals(new byte[] { 1, 2, 3 }, back.data);

    TaggedSequenceType t = new TaggedSequenceType();
    t.berResult.version = 3;
    t.sequenceData.data = new byte[] { 9, 8 };
    t.rc2State.version = 58;
    AsnStream ts = new AsnStream();
    t.encode(ts);
    byte[] der = ts.toByteArray();
    // 0x0a = 10 content bytes: INTEGER 3 (3) + OCTET STRING (4) + INTEGER 58 (3).
    assertArrayEquals(new byte[] { 0x30, 0x0a, 2, 1, 3, 4, 2, 9, 8, 2, 1, 58 }, der);
    TaggedSequenceType tb = new TaggedSequenceType();
    tb.decode(new AsnStream(der));
    assertTrue(tb.rc2State.isPresent());
    assertEquals(58, tb.rc2State.version);
    // Without the optional trailing field, decoding must report it absent.
    t.rc2State.setPresent(false);
    ts = new AsnStream();
    t.encode(ts);
    tb = new TaggedSequenceType();
    tb.decode(new AsnStream(ts.toByteArray()));
    assertFalse(tb.rc2State.isPresent());
    // SignerInfo { version, issuerAndSerialNumber, digestAlgorithm, [0] attributes, digestEncryptionAlgorithm, encryptedDigest }
    AsnWriter w = new AsnWriter();
    w.writeTagged(new byte[] { 1 }, 2);
    // issuerAndSerialNumber with an empty Name and serial 7.
    w.write(new byte[] { 0x30, 0x05, 0x30, 0x00, 0x02, 0x01, 0x07 });
    w.write(new byte[] { 0x30, 0x03, 0x06, 0x01, 0x2a });
    // Empty [0] authenticated attributes.
    w.write(new byte[] { (byte) 0xa0, 0x00 });
    w.write(new byte[] { 0x30, 0x03, 0x06, 0x01, 0x2a });
    w.writeTagged(new byte[] { 5, 6 }, 4);
    w.wrap(0x30);
    SignerInfo signer = new SignerInfo();
    signer.decode(new AsnStream(w.toByteArray()));
    assertEquals(1, signer.version.version);
    assertEquals(5, signer.parts.size());
    AsnStream ss = new AsnStream();
    signer.encode(ss);
    assertArrayEquals(w.toByteArray(), ss.toByteArray());
    try
    {
      new ByteArrayRecord().decode(new AsnStream(new byte[] { 2, 1, 0 }));
      fail();
    }
    catch (AppException e)
    {
      // Code 446: the record expects an OCTET STRING but finds an INTEGER (tag 2).
      assertEquals(446, e.getCode());
    }
  }

  @Test
  public void dsaSignatureSequenceMatchesTheJdk() throws Exception
  {
    KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
    g.initialize(1024);
    KeyPair kp = g.generateKeyPair();
    Signature sig = Signature.getInstance("SHA1withDSA");
    sig.initSign(kp.getPrivate());
    sig.update(new byte[] { 1, 2, 3 });
    byte[] der = sig.sign();
    AsnStream in = new AsnStream(der);
    in.readSequence();
    byte[] r = in.readInteger();
    byte[] s = in.readInteger();
    assertTrue(in.isAtEnd());
    AsnStream out = new AsnStream();
    out.startSequence();
    // r and s are written back byte for byte, so any leading zero must survive for the encoding to
    // match.
    out.writeElement(r, 2);
    out.writeElement(s, 2);
    assertArrayEquals(der, out.toByteArray());
  }

  @Test
  public void setsOfValuesRoundTrip()
  {
    // A SET holding UTF8String "a" and INTEGER 5.
    byte[] set = { 0x31, 0x06, 0x0c, 0x01, 0x61, 0x02, 0x01, 0x05 };
    AsnSequence[] kinds = { new SetOfAttributeValues(), new SetOfAttributeValuesType(), new AttributeSetType() };
    for (AsnSequence k : kinds)
    {
      assertEquals(set.length, k.decodeElement(set, 0));
      assertEquals(2, k.items.size());
      assertArrayEquals(set, encode(k));
    }
    ContentInfoSequence infos = new ContentInfoSequence();
    ContentInfo data = new ContentInfo();
    data.contentType.value = "1.2.840.113549.1.7.1";
    data.content.inner = new OctetStringElement(new byte[] { 7 });
    infos.items.add(data);
    byte[] der = encode(infos);
    ContentInfoSequence back = new ContentInfoSequence();
    back.decodeElement(der, 0);
    assertEquals("1.2.840.113549.1.7.1", ((ContentInfo) back.items.get(0)).contentType.value);
    assertArrayEquals(der, encode(back));
    // NULL is tag 5 with zero length.
    assertArrayEquals(new byte[] { 5, 0 }, encode(new NullAsnType()));
  }

  @Test
  public void mailAddressesEqualByAddressAndType()
  {
    HashSet<MailAddress> set = new HashSet<MailAddress>();
    set.add(new MailAddress("Me", "me@example.com", "", 1));
    set.add(new MailAddress("Also me", "me@example.com", "x", 1));
    set.add(new MailAddress("me@example.com", 2));
    // Equality uses address and type only. The first two differ only in name and the third
    // argument, so they count once, and type 2 adds a second entry.
    assertEquals(2, set.size());
    assertEquals("\"Me\" <me@example.com>", new MailAddress("Me", "me@example.com", "", 1).toDisplayString());
  }
}
