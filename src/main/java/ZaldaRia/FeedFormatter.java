package ZaldaRia;

import java.io.IOException;
import java.util.Vector;

/**
 * An output format of a script run: begin, one write per pushed entry, end; an error is kept and written at the end.
 */
public abstract class FeedFormatter
{
    protected ConnectorException error;

    public abstract void begin(CacheStore store) throws ConnectorException;

    public abstract void write(CacheStore store, CacheEntry entry) throws ConnectorException;

    public abstract void end(CacheStore store) throws ConnectorException;

    public void writeError(CacheStore store, ConnectorException e) throws ConnectorException
    {
        error = e;
    }

    /** Writes text (UTF-8) to the run's output stream. */
    protected static void print(CacheStore store, String text) throws ConnectorException
    {
        if (store.out == null) return;
        try
        {
            store.out.write(StringUtils.toBytes(text));
        }
        catch (IOException e)
        {
            throw new ConnectorException("format", "Unable to write the output: " + e.getMessage());
        }
    }

    /** The attribute names of an entry. */
    protected static String[] names(CacheEntry entry)
    {
        Vector v = entry.listNames();
        return (String[]) v.toArray(new String[v.size()]);
    }

    /** All the values of an attribute joined with a separator. */
    protected static String joined(CacheEntry entry, String name, String separator)
    {
        Vector v = entry.getList(name, false);
        return v == null ? "" : StringUtils.join(separator, v.toArray());
    }

    /** The XML element name of an attribute: "rss:title" stays, other characters than name characters become '_'. */
    protected static String elementName(String name)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':' ? c : '_');
        }
        return sb.toString();
    }
}
