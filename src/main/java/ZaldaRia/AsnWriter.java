package ZaldaRia;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * DER writer of the writer-dialect ASN.1 elements: collects encoded elements and can wrap them in one tag.
 */
class AsnWriter
{
  private ByteArrayOutputStream out = new ByteArrayOutputStream();

  public void write(byte[] data)
  {
    out.write(data, 0, data.length);
  }

  public byte[] toByteArray()
  {
    return out.toByteArray();
  }

  /** Turns everything written so far into the content of one element with this tag. */
  public void wrap(int tag)
  {
    byte[] content = out.toByteArray();
    out.reset();
    writeTag(tag);
    writeContent(content);
  }

  public void writeTagged(byte[] value, int tag)
  {
    writeTag(tag);
    writeContent(value == null ? new byte[0] : value);
  }

  public void writeObjectIdentifier(String dotted, int tag)
  {
    writeTagged(encodeOid(dotted), tag);
  }

  public void writeTag(int tag)
  {
    out.write(tag);
  }

  /** Writes the DER length, then the content. */
  public void writeContent(byte[] content)
  {
    write(encodeLength(content.length));
    write(content);
  }

  static byte[] encodeLength(int len)
  {
    if (len < 0x80) return new byte[] { (byte) len };
    int n = len > 0xffffff ? 4 : len > 0xffff ? 3 : len > 0xff ? 2 : 1;
    byte[] r = new byte[n + 1];
    r[0] = (byte) (0x80 | n);
    for (int i = n; i > 0; i--, len >>>= 8) r[i] = (byte) len;
    return r;
  }

  /** Content octets of an OBJECT IDENTIFIER given in dotted form. */
  static byte[] encodeOid(String dotted)
  {
    String[] parts = StringUtils.split(dotted, ".");
    if (parts.length < 2) throw new AppException(446, "Invalid object identifier: " + dotted);
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (int i = 1; i < parts.length; i++)
    {
      BigInteger v = new BigInteger(parts[i]);
      if (i == 1) v = v.add(BigInteger.valueOf(40L * Integer.parseInt(parts[0])));
      int groups = Math.max(1, (v.bitLength() + 6) / 7);
      for (int g = groups - 1; g >= 0; g--)
      {
        int bits = v.shiftRight(7 * g).intValue() & 0x7f;
        b.write(g > 0 ? bits | 0x80 : bits);
      }
    }
    return b.toByteArray();
  }
}
