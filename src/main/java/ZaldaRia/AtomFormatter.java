/*
 * Writes an Atom feed to the store: begin opens the feed element, write emits one entry per cache
 * entry and end closes it, so the three must run in that order.
 */
package ZaldaRia;

/**
 * Output format atom: an Atom feed with one entry per pushed entry; rss:title/rss:description become title/content.
 */
public class AtomFormatter extends FeedFormatter
{
    public void begin(CacheStore store) throws ConnectorException
    {
        print(store, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<feed xmlns=\"http://www.w3.org/2005/Atom\">\r\n");
    }

    public void write(CacheStore store, CacheEntry entry) throws ConnectorException
    {
        String title = entry.getValue("rss:title");
        String content = entry.getValue("rss:description");
        // The shallow copy without title and description carries the remaining attributes, so
        // those two are not written a second time as extension elements.
        CacheEntry rest = CacheEntry.copyOf(entry, false);
        rest.remove("rss:title");
        rest.remove("rss:description");
        print(store, "<entry" + RssFormatter.namespaces(rest) + "><title>" + StringUtils.escapeXml(title) + "</title>"
            + (content == null ? "" : "<content>" + StringUtils.escapeXml(content) + "</content>")
            + RssFormatter.elements(rest, "rss") + "</entry>\r\n");
    }

    public void end(CacheStore store) throws ConnectorException
    {
        // A recorded error becomes a last entry, its code as title and its message as content,
        // before the feed is closed.
        if (error != null)
            print(store, "<entry><title>Error: " + StringUtils.escapeXml(error.getCode()) + "</title><content>"
                + StringUtils.escapeXml(error.getMessage()) + "</content></entry>\r\n");
        print(store, "</feed>");
    }
}
