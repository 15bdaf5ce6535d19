package ZaldaRia;

/**
 * A component's character settings: the charset name and the charset mode.
 */
public class PropertyBag
{
    private int charsetMode = 0;
    private String charset = "";

    public PropertyBag(boolean shared)
    {
    }

    public int getCharsetMode()
    {
        return charsetMode;
    }

    public void setCharsetMode(int mode)
    {
        charsetMode = mode;
    }

    public String getCharset()
    {
        return charset;
    }

    public void setCharset(String name)
    {
        charset = name == null ? "" : name;
    }
}
