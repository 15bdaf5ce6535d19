/*
 * Writes feed entries as rows of one HTML table, in the order begin, write for each entry, end.
 * The first write fixes the columns, and every later write reuses them. Names, values and the
 * error text are XML-escaped.
 */
package ZaldaRia;

/**
 * Output format html: a page with a table; the first entry's attribute names are the header row.
 */
public class HtmlFormatter extends FeedFormatter
{
    protected String[] columns;

    public void begin(CacheStore store) throws ConnectorException
    {
        // Reset here so that a reused formatter takes its header from the first entry of each run.
        columns = null;
        print(store, "<html><body>\r\n<table>\r\n");
    }

    public void write(CacheStore store, CacheEntry entry) throws ConnectorException
    {
        StringBuilder sb = new StringBuilder();
        if (columns == null)
        {
            // Later entries are printed against these same names, so attributes that only later
            // entries carry get no column.
            columns = names(entry);
            sb.append("<tr>");
            for (int i = 0; i < columns.length; i++) sb.append("<th>").append(StringUtils.escapeXml(columns[i])).append("</th>");
            sb.append("</tr>\r\n");
        }
        sb.append("<tr>");
        // Multiple values of one attribute share a cell, joined with ", ".
        for (int i = 0; i < columns.length; i++) sb.append("<td>").append(StringUtils.escapeXml(joined(entry, columns[i], ", "))).append("</td>");
        print(store, sb.append("</tr>\r\n").toString());
    }

    public void end(CacheStore store) throws ConnectorException
    {
        print(store, "</table>\r\n");
        // error comes from FeedFormatter; when it is set, a paragraph with its code and message
        // follows the table.
        if (error != null)
            print(store, "<p class=\"error\">" + StringUtils.escapeXml(error.getCode() + ": " + error.getMessage()) + "</p>\r\n");
        print(store, "</body></html>");
    }
}
