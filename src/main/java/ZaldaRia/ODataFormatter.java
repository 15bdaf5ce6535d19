/*
 * Writes the feed in three steps. begin sets dataserviceversion to 2.0 on the _response entry and
 * opens the feed, write emits one entry per row, and end appends any recorded error before
 * closing. The static properties and errorXml helpers are also used by the odata_action format.
 */
package ZaldaRia;

/**
 * Output format odata: an OData v2 Atom feed; each entry's attributes are d: properties in m:properties.
 */
public class ODataFormatter extends FeedFormatter
{
    static final String NS = " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\""
        + " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"";

    public void begin(CacheStore store) throws ConnectorException
    {
        store.getEntry("_response").set("dataserviceversion", "2.0");
        print(store, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<feed" + NS + ">\r\n");
    }

    public void write(CacheStore store, CacheEntry entry) throws ConnectorException
    {
        print(store, "<entry><content type=\"application/xml\">" + properties(entry) + "</content></entry>\r\n");
    }

    public void end(CacheStore store) throws ConnectorException
    {
        if (error != null) print(store, errorXml(error));
        print(store, "</feed>");
    }

    static String properties(CacheEntry entry)
    {
        StringBuilder sb = new StringBuilder("<m:properties>");
        String[] names = names(entry);
        for (int i = 0; i < names.length; i++)
        {
            // Colons become underscores before elementName is applied, so the attribute a:b is
            // written as <d:a_b> and carries no stray namespace prefix.
            String n = elementName(names[i].replace(':', '_'));
            // All the attribute's values are joined with commas into one escaped text, e.g. values
            // x and y give <d:n>x,y</d:n>.
            sb.append("<d:").append(n).append('>').append(StringUtils.escapeXml(joined(entry, names[i], ","))).append("</d:").append(n).append('>');
        }
        return sb.append("</m:properties>").toString();
    }

    static String errorXml(ConnectorException e)
    {
        // The code and the message are escaped separately. end writes this element inside the
        // feed, just before the closing tag.
        return "<m:error><m:code>" + StringUtils.escapeXml(e.getCode()) + "</m:code><m:message>" + StringUtils.escapeXml(e.getMessage())
            + "</m:message></m:error>\r\n";
    }
}
