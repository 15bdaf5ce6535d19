package ZaldaRia;

/**
 * Output format jsonp: the json output wrapped in a call of the callback named by the callback input (default "callback").
 */
public class JsonpFormatter extends JsonFormatter
{
    protected String header(CacheStore store)
    {
        String callback = store.getArguments().getValue("callback");
        return (StringUtils.isNullOrEmpty(callback) ? "callback" : callback) + "(" + super.header(store);
    }

    protected String footer(CacheStore store)
    {
        return super.footer(store) + ");";
    }
}
