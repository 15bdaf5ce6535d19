package ZaldaRia;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

/**
 * Licence primitives of the licence checkers: licence text decoding, licence classes, node id,
 * and signature checks of activation and runtime keys against the vendor's key tables.
 */
public abstract class LicenseBase {

  // licence layout after decodeLicense: [0..4] product, [5] class, [6..7] control id, [8..15] expiry yyyyMMdd
  private static final int CLASS_EXPIRING = 1;
  private static final int CLASS_NOACTIVATION = 2;
  private static final int CLASS_SINGLECONTROL = 4;
  private static final int CLASS_EMBEDDABLE = 8;

  protected static byte[] getBytes(String s) {
    try {
      return s.getBytes("ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      return s.getBytes();
    }
  }

  /** The text of a NUL-terminated byte string, at most len bytes from off. */
  protected static String getString(byte[] b, int off, int len) {
    int end = off;
    while (end < b.length && end < off + len && b[end] != 0)
      end++;
    try {
      return new String(b, off, end - off, "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      return new String(b, off, end - off);
    }
  }

  /** Reveals a key table stored masked: each byte is unmasked with the two seeds and its position. */
  protected static void transformKey(byte[] b, byte seed1, byte seed2) {
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) (b[i] ^ (seed1 + i * seed2));
  }

  // the vendor's public key that signs licences (placeholder: no licence verifies)
  private static final byte[] LICENSE_KEY = { 'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '3' };

  /**
   * Decodes a licence text "payload.signature" in place: the payload, separators dropped and upper-cased, if the
   * vendor signed it. An undecodable or unsigned licence leaves lic zeroed (lic[0] == 0).
   */
  protected static void decodeLicense(byte[] lic, int mode) {
    String text = getString(lic, 0, lic.length).trim();
    java.util.Arrays.fill(lic, (byte) 0);
    int dot = text.lastIndexOf('.');
    if (dot <= 0 || !verifySignature(text.substring(0, dot), text.substring(dot + 1), LICENSE_KEY))
      return;
    String payload = text.substring(0, dot).replace("-", "").toUpperCase();
    if (payload.length() < 16 || payload.length() >= lic.length || !payload.matches("[A-Z0-9]+"))
      return;
    System.arraycopy(getBytes(payload), 0, lic, 0, payload.length());
  }

  private static int classBits(byte cls) {
    return cls - 'A';
  }

  protected static boolean LIC_CLASS_VALID(byte cls) {
    return cls >= 'A' && cls <= 'P';
  }

  protected static boolean LIC_CLASS_EXPIRING(byte cls) {
    return LIC_CLASS_VALID(cls) && (classBits(cls) & CLASS_EXPIRING) != 0;
  }

  protected static boolean LIC_CLASS_NOACTIVATION(byte cls) {
    return LIC_CLASS_VALID(cls) && (classBits(cls) & CLASS_NOACTIVATION) != 0;
  }

  protected static boolean LIC_CLASS_SINGLECONTROL(byte cls) {
    return LIC_CLASS_VALID(cls) && (classBits(cls) & CLASS_SINGLECONTROL) != 0;
  }

  protected static boolean LIC_CLASS_EMBEDDABLE(byte cls) {
    return LIC_CLASS_VALID(cls) && (classBits(cls) & CLASS_EMBEDDABLE) != 0;
  }

  /** This machine's node id: 16 hex digits from the host name and the first hardware address. */
  protected static String LIC_GETNODEID() {
    StringBuilder seed = new StringBuilder();
    try {
      seed.append(InetAddress.getLocalHost().getHostName());
    } catch (Exception e) {
      seed.append("localhost");
    }
    try {
      Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
      while (nics != null && nics.hasMoreElements()) {
        byte[] mac = nics.nextElement().getHardwareAddress();
        if (mac != null && mac.length > 0) {
          seed.append(StringUtils.toHex(mac));
          break;
        }
      }
    } catch (Exception e) {
    }
    try {
      byte[] h = MessageDigest.getInstance("SHA-1").digest(getBytes(seed.toString()));
      return StringUtils.toHex(h).substring(0, 16).toUpperCase();
    } catch (Exception e) {
      return "0000000000000000";
    }
  }

  /** Verifies a Base64 signature over text with the vendor's public key held in the key table. */
  private static boolean verifySignature(String text, String signature, byte[] keyTable) {
    try {
      PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyTable));
      Signature sig = Signature.getInstance("SHA256withRSA");
      sig.initVerify(key);
      sig.update(getBytes(text));
      return sig.verify(java.util.Base64.getDecoder().decode(signature.trim()));
    } catch (Exception e) {
      return false;
    }
  }

  /** 0 if the activation key is the vendor's signature of the licence (and node id); 8 otherwise. */
  protected static int LIC_VERSIG(byte[] lic, byte[] node, byte[] activationKey, byte[] mak) {
    String text = getString(lic, 0, lic.length) + (node != null ? getString(node, 0, 8) : "");
    return verifySignature(text, getString(activationKey, 0, activationKey.length), mak) ? 0 : 8;
  }

  /** Checks a runtime key "licence:signature": 0 if licensed, otherwise the licence error code. */
  protected static int LIC_VERIFY_RTKEY(byte[] rtk, byte[] key, int controlId) {
    String text = getString(rtk, 0, rtk.length);
    int sep = text.lastIndexOf(':');
    if (sep <= 0)
      return 7;
    byte[] lic = getBytes(text.substring(0, sep) + '\0');
    decodeLicense(lic, 0);
    if (lic[0] == 0)
      return 7;
    if (!LIC_CLASS_VALID(lic[5]))
      return 10;
    if (!verifySignature(text.substring(0, sep), text.substring(sep + 1), key))
      return 8;
    if (LIC_CLASS_SINGLECONTROL(lic[5]) && controlId != 10 * (lic[6] - '0') + lic[7] - '0')
      return 11;
    return LIC_CHECK_EXPIRATION(lic);
  }

  /** 9 if an expiring licence is past its date, else 0. */
  protected static int LIC_CHECK_EXPIRATION(byte[] lic) {
    return LIC_CLASS_EXPIRING(lic[5]) && LIC_DAYS_TO_EXPIRATION(lic) < 0 ? 9 : 0;
  }

  /** Days left on an expiring licence (negative once expired), -1 for a licence without expiry. */
  protected static int LIC_DAYS_TO_EXPIRATION(byte[] lic) {
    if (!LIC_CLASS_EXPIRING(lic[5]))
      return -1;
    try {
      SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
      f.setLenient(false);
      Date end = f.parse(getString(lic, 8, 8));
      return (int) Math.floor((end.getTime() - System.currentTimeMillis()) / 86400000.0) + 1;
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * Would write the runtime key of an embeddable licence into out. A runtime key is signed with the
   * vendor's private key, which this tree does not hold, so out is left empty.
   */
  protected static void LIC_MAKE_RTKEY(byte[] out, byte[] lic, byte[] key) {
    for (int i = 0; i < out.length; i++)
      out[i] = 0;
  }
}
