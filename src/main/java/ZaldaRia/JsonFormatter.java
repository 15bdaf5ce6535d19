package ZaldaRia;

import java.util.Vector;

/**
 * Output format json: {"items":[{"attr":"value","multi":["a","b"]},...]}; an error as "error":{code,message}.
 */
public class JsonFormatter extends FeedFormatter
{
    protected int count;

    protected String header(CacheStore store) throws ConnectorException
    {
        return "{\"items\":[";
    }

    protected String footer(CacheStore store)
    {
        // An error becomes an "error" member next to "items", written after the array has been
        // closed.
        return "]" + (error == null ? "" : ",\"error\":{\"code\":\"" + StringUtils.escapeJson(error.getCode())
            + "\",\"message\":\"" + StringUtils.escapeJson(error.getMessage()) + "\"}") + "}";
    }

    public void begin(CacheStore store) throws ConnectorException
    {
        // Resetting the count lets one formatter produce several outputs.
        count = 0;
        print(store, header(store));
    }

    public void write(CacheStore store, CacheEntry entry) throws ConnectorException
    {
        // Every entry but the first is preceded by a comma.
        print(store, (count++ > 0 ? "," : "") + toJson(entry));
    }

    public void end(CacheStore store) throws ConnectorException
    {
        print(store, footer(store));
    }

    static String toJson(CacheEntry entry)
    {
        StringBuilder sb = new StringBuilder("{");
        String[] names = names(entry);
        for (int i = 0; i < names.length; i++)
        {
            if (i > 0) sb.append(',');
            sb.append('"').append(StringUtils.escapeJson(names[i])).append("\":");
            Vector v = entry.getList(names[i], false);
            // Only lists of two or more values become arrays, so a single-valued attribute is
            // written as a plain string even when it has a list.
            if (v != null && v.size() > 1)
            {
                sb.append('[');
                for (int j = 0; j < v.size(); j++)
                    sb.append(j > 0 ? "," : "").append('"').append(StringUtils.escapeJson((String) v.elementAt(j))).append('"');
                sb.append(']');
            }
            else
            {
                sb.append('"').append(StringUtils.escapeJson(entry.getValue(names[i]))).append('"');
            }
        }
        return sb.append('}').toString();
    }
}
