package ZaldaRia;

/**
 * Encodes text with a named charset.
 */
class CharsetBytes
{
  /** The encoded bytes, or null when the charset is unknown. */
  static byte[] getBytes(String value, String charsetName)
  {
    try {
      return value.getBytes(charsetName);
    }
    catch (java.io.UnsupportedEncodingException e) {
      return null;
    }
  }
}
