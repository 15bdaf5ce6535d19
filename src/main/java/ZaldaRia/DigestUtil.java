package ZaldaRia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests (certificate thumbprints) through the JDK's MessageDigest.
 */
class DigestUtil
{
  /** Upper-case hex digest; "SHA1"/"SHA256" are taken as SHA-1/SHA-256. */
  static String hexDigest(String algorithm, byte[] data)
  {
    String name = algorithm.matches("(?i)SHA\\d+") ? "SHA-" + algorithm.substring(3) : algorithm;
    try
    {
      return StringUtils.toHex(MessageDigest.getInstance(name).digest(data)).toUpperCase();
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new AppException(e, 446, "Unknown digest algorithm: " + algorithm);
    }
  }
}
