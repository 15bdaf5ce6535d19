package ZaldaRia;

/**
 * Output formats csv and tsv: a header line from the first entry's attribute names, then one line per entry.
 */
public class CsvFormatter extends FeedFormatter
{
    private String[] columns;
    private char separator;

    public void begin(CacheStore store) throws ConnectorException
    {
        columns = null;
        separator = "tsv".equals(store.options.format) ? '\t' : ',';
    }

    public void write(CacheStore store, CacheEntry entry) throws ConnectorException
    {
        StringBuilder sb = new StringBuilder();
        if (columns == null)
        {
            columns = names(entry);
            for (int i = 0; i < columns.length; i++) sb.append(i > 0 ? "" + separator : "").append(quote(columns[i]));
            sb.append("\r\n");
        }
        for (int i = 0; i < columns.length; i++) sb.append(i > 0 ? "" + separator : "").append(quote(joined(entry, columns[i], ",")));
        print(store, sb.append("\r\n").toString());
    }

    public void end(CacheStore store) throws ConnectorException
    {
        if (error != null) print(store, quote("error: " + error.getCode() + ": " + error.getMessage()) + "\r\n");
    }

    /** Quotes a field that holds the separator, a quote or a line break; inner quotes are doubled. */
    private String quote(String s)
    {
        if (s.indexOf(separator) < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0) return s;
        return "\"" + s.replace("\"", "\"\"") + "\"";
    }
}
