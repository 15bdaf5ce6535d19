/*
 * Writes each entry as one "name: value" line per attribute, with the text joined() builds using a
 * ", " separator, and a blank line after the entry. begin prints nothing, and end prints the error
 * as a last line when one was set.
 */
package ZaldaRia;

/**
 * Output format console: "name: value" lines per entry, a blank line between entries.
 */
public class ConsoleFormatter extends FeedFormatter
{
    public void begin(CacheStore store) throws ConnectorException
    {
    }

    public void write(CacheStore store, CacheEntry entry) throws ConnectorException
    {
        StringBuilder sb = new StringBuilder();
        String[] names = names(entry);
        for (int i = 0; i < names.length; i++) sb.append(names[i]).append(": ").append(joined(entry, names[i], ", ")).append("\r\n");
        print(store, sb.append("\r\n").toString());
    }

    public void end(CacheStore store) throws ConnectorException
    {
        if (error != null) print(store, "Error: " + error.getCode() + ": " + error.getMessage() + "\r\n");
    }
}
