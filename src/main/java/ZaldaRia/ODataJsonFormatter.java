/*
 * Sets dataserviceversion before the JSON formatter's own begin, and supplies the OData wrapping
 * through header and footer.
 */
package ZaldaRia;

/**
 * Output format odata_json: the entries as an OData v2 JSON collection {"d":{"results":[...]}}.
 */
public class ODataJsonFormatter extends JsonFormatter
{
    public void begin(CacheStore store) throws ConnectorException
    {
        store.getEntry("_response").set("dataserviceversion", "2.0");
        super.begin(store);
    }

    protected String header(CacheStore store)
    {
        return "{\"d\":{\"results\":[";
    }

    protected String footer(CacheStore store)
    {
        // With an error, the footer closes results and d, then adds "error" beside d:
        // {"d":{"results":[...]},"error":{"code":..,"message":{"value":..}}}.
        if (error != null)
            return "]},\"error\":{\"code\":\"" + StringUtils.escapeJson(error.getCode()) + "\",\"message\":{\"value\":\""
                + StringUtils.escapeJson(error.getMessage()) + "\"}}}";
        return "]}}";
    }
}
