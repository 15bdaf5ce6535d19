package ZaldaRia;

/**
 * Output format odata_action: the result rows of an OData action as d:element items of a d:results collection.
 */
public class ODataActionFormatter extends FeedFormatter
{
    public void begin(CacheStore store) throws ConnectorException
    {
        store.getEntry("_response").set("dataserviceversion", "2.0");
        print(store, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<d:results" + ODataFormatter.NS + ">\r\n");
    }

    public void write(CacheStore store, CacheEntry entry) throws ConnectorException
    {
        print(store, "<d:element>" + ODataFormatter.properties(entry) + "</d:element>\r\n");
    }

    public void end(CacheStore store) throws ConnectorException
    {
        if (error != null) print(store, ODataFormatter.errorXml(error));
        print(store, "</d:results>");
    }
}
