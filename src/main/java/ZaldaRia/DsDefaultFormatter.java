/*
 * Produces an OData v2 Atom service document by filling the inherited buffer. The base class calls
 * writeHeader from begin, writeEntry once per pushed entry, and writeFooter just before it prints
 * the buffer in end. The output opens one "Default" workspace and adds one collection for each
 * named entry.
 */
package ZaldaRia;

/**
 * Output format dsdefault: the OData v2 Atom service document listing the entity sets.
 */
public class DsDefaultFormatter extends EntitySetWriterBase
{
    @Override
    protected void writeHeader(String queryPath, String rawQueryPath)
    {
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
        buffer.append("<service xmlns=\"http://www.w3.org/2007/app\" xmlns:atom=\"http://www.w3.org/2005/Atom\"");
        // The xml:base attribute is written only when the _query entry has a path; the escaped
        // path becomes the base that the relative collection hrefs resolve against.
        if (queryPath != null) buffer.append(" xml:base=\"").append(StringUtils.escapeXml(queryPath)).append("\"");
        buffer.append(">\r\n<workspace>\r\n<atom:title>Default</atom:title>\r\n");
    }

    @Override
    protected void writeEntry(String item)
    {
        // Entries without a name attribute add no collection at all.
        if (item != null)
        {
            // The name is escaped once and used as both href and title, so a set named A&B appears
            // as A&amp;B in both places.
            String name = StringUtils.escapeXml(item);
            buffer.append("<collection href=\"").append(name).append("\"><atom:title>").append(name).append("</atom:title></collection>\r\n");
        }
    }

    @Override
    protected void writeFooter()
    {
        buffer.append("</workspace>\r\n</service>");
    }

    @Override
    protected String contentType()
    {
        return "application/xml;charset=utf-8";
    }

    @Override
    protected String version()
    {
        return "2.0";
    }
}
