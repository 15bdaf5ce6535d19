package ZaldaRia;

import java.nio.charset.Charset;

/**
 * Encodes text by a numeric code page (65001 UTF-8, 1200/1201 UTF-16LE/BE, 28591 Latin-1, 20127 ASCII, else windows-N/cpN).
 */
class TextEncoding
{
  /** The encoded bytes, or null when the code page is unknown. */
  static byte[] encode(String value, int encoding)
  {
    Charset charset = charsetOf(encoding);
    return (charset == null) ? null : value.getBytes(charset);
  }

  /** The string terminator of the code page: one zero byte, two for UTF-16. */
  static byte[] getTerminator(int encoding)
  {
    return new byte[(encoding == 1200 || encoding == 1201) ? 2 : 1];
  }

  private static Charset charsetOf(int codePage)
  {
    switch (codePage) {
    case 65001: return Charset.forName("UTF-8");
    case 1200: return Charset.forName("UTF-16LE");
    case 1201: return Charset.forName("UTF-16BE");
    case 28591: return Charset.forName("ISO-8859-1");
    case 20127: return Charset.forName("US-ASCII");
    }
    for (String name : new String[] { "windows-" + codePage, "cp" + codePage }) {
      try {
        if (Charset.isSupported(name)) return Charset.forName(name);
      }
      catch (IllegalArgumentException e) {
      }
    }
    return null;
  }
}
