/*
 * Template for the OData service documents. begin clears the buffer, sets content-type and
 * dataserviceversion from the subclass, and writes the header with the _query paths. write hands
 * each entry's name to writeEntry. end closes the document and prints the whole buffer in one
 * piece.
 */
package ZaldaRia;

/**
 * Base of the OData service documents (dsdefault, dsdefault_json): the entries' names are the entity sets.
 */
public abstract class EntitySetWriterBase extends FeedFormatter
{
    protected StringBuilder buffer = new StringBuilder();

    protected abstract void writeHeader(String queryPath, String rawQueryPath);

    protected abstract void writeEntry(String item);

    protected abstract void writeFooter();

    protected abstract String contentType();

    protected abstract String version();

    public void begin(CacheStore store) throws ConnectorException
    {
        // Resetting the buffer keeps output from an earlier run of the same instance out of this
        // one.
        buffer.setLength(0);
        CacheEntry response = store.getEntry("_response");
        response.set("content-type", contentType());
        response.set("dataserviceversion", version());
        CacheEntry query = store.getEntry("_query");
        writeHeader(query.getValue("path"), query.getValue("rawpath"));
    }

    public void write(CacheStore store, CacheEntry entry) throws ConnectorException
    {
        writeEntry(entry.getValue("name"));
    }

    public void end(CacheStore store) throws ConnectorException
    {
        // When an error was recorded, only "code: message" is printed, and the buffered header and
        // entries are dropped.
        if (error != null)
        {
            print(store, error.getCode() + ": " + error.getMessage());
            return;
        }
        writeFooter();
        print(store, buffer.toString());
    }
}
