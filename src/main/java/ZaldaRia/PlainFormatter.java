package ZaldaRia;

/**
 * Raw output formats (iqy, infoxml, wsdl, raw_response_bytes, phoneinfo, null...): each entry's text or
 * rss:description is written as it is.
 */
public class PlainFormatter extends FeedFormatter
{
    public void begin(CacheStore store) throws ConnectorException
    {
    }

    public void write(CacheStore store, CacheEntry entry) throws ConnectorException
    {
        String text = entry.getText(null, false);
        if (text == null) text = entry.getValue("rss:description");
        if (text != null) print(store, text);
    }

    public void end(CacheStore store) throws ConnectorException
    {
        if (error != null) print(store, error.getCode() + ": " + error.getMessage());
    }
}
