/*
 * Writes entries as RSS 2.0 XML through FeedFormatter's print. begin opens rss and channel, write
 * adds one item per entry, and end adds an error item when an error is set and then closes both,
 * so the calls must come in that order for one well-formed document. SoapFormatter also uses the
 * static namespaces and elements helpers.
 */
package ZaldaRia;

import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Output format rss (the default): an RSS 2.0 channel with one item per entry; each attribute is an element.
 */
public class RssFormatter extends FeedFormatter
{
    public void begin(CacheStore store) throws ConnectorException
    {
        print(store, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<rss version=\"2.0\">\r\n<channel>\r\n");
    }

    public void write(CacheStore store, CacheEntry entry) throws ConnectorException
    {
        print(store, "<item" + namespaces(entry) + ">" + elements(entry, "rss") + "</item>\r\n");
    }

    public void end(CacheStore store) throws ConnectorException
    {
        // The error becomes a last item after all entries, with its code as title and its message
        // as description.
        if (error != null)
            print(store, "<item><title>Error: " + StringUtils.escapeXml(error.getCode()) + "</title><description>"
                + StringUtils.escapeXml(error.getMessage()) + "</description></item>\r\n");
        print(store, "</channel>\r\n</rss>");
    }

    /** xmlns declarations for the prefixes of an entry's attributes (except skipped ones). */
    static String namespaces(CacheEntry entry, String... skip)
    {
        // Keeps first-seen order and drops repeats, so dc:a and dc:b give a single xmlns:dc; colon
        // > 0 skips names with no prefix and names that start with ':'.
        LinkedHashSet<String> prefixes = new LinkedHashSet<String>();
        String[] names = names(entry);
        for (int i = 0; i < names.length; i++)
        {
            int colon = names[i].indexOf(':');
            if (colon > 0) prefixes.add(names[i].substring(0, colon));
        }
        for (String s : skip) prefixes.remove(s);
        prefixes.remove("rss");
        // The XML namespaces rules bind the xml prefix, so it must not be declared.
        prefixes.remove("xml");
        StringBuilder sb = new StringBuilder();
        for (String p : prefixes)
        {
            String uri = entry.getNamespace(p);
            // A prefix the entry has no URI for is declared as urn: plus the prefix, e.g.
            // xmlns:dc="urn:dc".
            sb.append(" xmlns:").append(p).append("=\"").append(StringUtils.escapeXml(uri == null ? "urn:" + p : uri)).append('"');
        }
        return sb.toString();
    }

    /** One element per value of each attribute; the given prefix is dropped (rss:title is written as title). */
    static String elements(CacheEntry entry, String dropPrefix)
    {
        StringBuilder sb = new StringBuilder();
        String[] names = names(entry);
        for (int i = 0; i < names.length; i++)
        {
            String n = elementName(names[i].startsWith(dropPrefix + ":") ? names[i].substring(dropPrefix.length() + 1) : names[i]);
            // Each value gets its own element, so a name with three values writes three sibling
            // elements; a null list writes none.
            Vector v = entry.getList(names[i], false);
            for (int j = 0; v != null && j < v.size(); j++)
                sb.append('<').append(n).append('>').append(StringUtils.escapeXml((String) v.elementAt(j))).append("</").append(n).append('>');
        }
        return sb.toString();
    }
}
