/*
 * Renders entries through the header, row and footer templates of a FormatterDefinition, each
 * evaluated against the store and printed. begin also sets content-type on the store's "_response"
 * entry from the definition, before anything is printed.
 */
package ZaldaRia;

/**
 * A format registered in the store's options: header, per-entry and footer templates of a FormatterDefinition.
 */
public class CustomFormatter extends FeedFormatter
{
    private final FormatterDefinition definition;

    public CustomFormatter(FormatterDefinition definition)
    {
        this.definition = definition;
    }

    public void begin(CacheStore store) throws ConnectorException
    {
        store.getEntry("_response").set("content-type", definition.contentType);
        print(store, definition.header.evaluate(store));
    }

    public void write(CacheStore store, CacheEntry entry) throws ConnectorException
    {
        // Pushes the entry so that the row template evaluates against it. The finally block pops
        // it even when evaluation throws, which keeps the store's entry stack balanced.
        store.pushEntry(entry);
        try
        {
            print(store, definition.row.evaluate(store));
        }
        finally
        {
            store.popEntry();
        }
    }

    public void end(CacheStore store) throws ConnectorException
    {
        if (error != null) print(store, error.getCode() + ": " + error.getMessage());
        print(store, definition.footer.evaluate(store));
    }
}
