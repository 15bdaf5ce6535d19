/*
 * Gathers raw bytes and decodes them only when the text is asked for, so the charset may change
 * any time before getString.
 */
package ZaldaRia;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Collects bytes and decodes them as text in a given charset.
 */
public class ByteStringBuilder
{
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private String charset = "UTF-8";

    public void setCharset(String charset)
    {
        this.charset = charset;
    }

    public void append(int b)
    {
        // Only the low eight bits of b are kept.
        bytes.write(b);
    }

    public String getString() throws AppException
    {
        try
        {
            return bytes.toString(charset);
        }
        catch (UnsupportedEncodingException e)
        {
            // An unknown charset name surfaces here as an AppException.
            throw new AppException(e);
        }
    }
}
