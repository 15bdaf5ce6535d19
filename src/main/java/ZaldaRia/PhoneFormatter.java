/*
 * Renders a feed as an HTML list for narrow screens: begin opens the page and the list, write adds
 * one list item per entry, and end closes the list, appends any error the formatter holds, then
 * closes the page.
 */
package ZaldaRia;

/**
 * Output format phone: a small-screen page, one list item per entry with "name: value" lines.
 */
public class PhoneFormatter extends FeedFormatter
{
    public void begin(CacheStore store) throws ConnectorException
    {
        print(store, "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head><body>\r\n<ul>\r\n");
    }

    public void write(CacheStore store, CacheEntry entry) throws ConnectorException
    {
        StringBuilder sb = new StringBuilder("<li>");
        String[] names = names(entry);
        for (int i = 0; i < names.length; i++)
        {
            if (i > 0) sb.append("<br/>");
            // The field name and its values, joined with ", ", are both XML-escaped, so markup in
            // the data shows as text instead of being rendered.
            sb.append("<b>").append(StringUtils.escapeXml(names[i])).append("</b>: ").append(StringUtils.escapeXml(joined(entry, names[i], ", ")));
        }
        print(store, sb.append("</li>\r\n").toString());
    }

    public void end(CacheStore store) throws ConnectorException
    {
        print(store, "</ul>\r\n");
        if (error != null) print(store, "<p>" + StringUtils.escapeXml(error.getCode() + ": " + error.getMessage()) + "</p>\r\n");
        print(store, "</body></html>");
    }
}
