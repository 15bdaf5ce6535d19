/*
 * Writes entries as a SOAP 1.1 envelope using RssFormatter's static helpers. begin opens Envelope,
 * Body and items, write emits each entry as an item, and end closes items, adds a Fault when an
 * error is set, then closes Body and Envelope.
 */
package ZaldaRia;

/**
 * Output format soap: a SOAP 1.1 envelope whose body holds one item element per entry; an error as soap:Fault.
 */
public class SoapFormatter extends FeedFormatter
{
    public void begin(CacheStore store) throws ConnectorException
    {
        print(store, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soap:Body><items>\r\n");
    }

    public void write(CacheStore store, CacheEntry entry) throws ConnectorException
    {
        print(store, "<item" + RssFormatter.namespaces(entry, "soap") + ">" + RssFormatter.elements(entry, "") + "</item>\r\n");
    }

    public void end(CacheStore store) throws ConnectorException
    {
        print(store, "</items>");
        // The Fault follows the items inside Body.
        if (error != null)
            print(store, "<soap:Fault><faultcode>" + StringUtils.escapeXml(error.getCode()) + "</faultcode><faultstring>"
                + StringUtils.escapeXml(error.getMessage()) + "</faultstring></soap:Fault>");
        print(store, "</soap:Body></soap:Envelope>");
    }
}
