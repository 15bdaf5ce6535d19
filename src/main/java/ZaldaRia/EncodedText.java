package ZaldaRia;

import java.nio.charset.Charset;

/**
 * A text together with the charset that turns it into bytes.
 */
class EncodedText
{
  private String text = "";
  private Charset charset = Charset.defaultCharset();

  public void setEncoding(String encoding)
  {
    this.charset = Charset.forName(encoding);
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public String getText()
  {
    return this.text;
  }

  /** The encoded bytes from index start up to (not including) end. */
  public byte[] getBytes(int start, int end)
  {
    byte[] all = this.text.getBytes(this.charset);
    byte[] result = new byte[end - start];
    System.arraycopy(all, start, result, 0, end - start);
    return result;
  }

  /** Length of the encoded text in bytes. */
  public int size()
  {
    return this.text.getBytes(this.charset).length;
  }
}
