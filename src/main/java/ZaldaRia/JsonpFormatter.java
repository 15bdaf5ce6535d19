package ZaldaRia;

/**
 * Output format jsonp: the json output wrapped in a call of the callback named by the callback input (default "callback"),
 * which must be a function name (dotted names allowed).
 */
public class JsonpFormatter extends JsonFormatter
{
    protected String header(CacheStore store) throws ConnectorException
    {
        String callback = store.getArguments().getValue("callback");
        // Only dot-separated identifiers pass, for example "app.handlers.onData", so nothing but a
        // function name can come before the opening parenthesis.
        if (!StringUtils.isNullOrEmpty(callback) && !callback.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*"))
            throw new ConnectorException("format", "The callback input must be a JavaScript function name.");
        // A missing or empty input falls back to "callback".
        return (StringUtils.isNullOrEmpty(callback) ? "callback" : callback) + "(" + super.header(store);
    }

    protected String footer(CacheStore store)
    {
        // Closes the call after the json footer.
        return super.footer(store) + ");";
    }
}
