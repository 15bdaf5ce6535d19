/*
 * Copies every named input into the cache entry "_input", renames the entry to "*", and returns
 * it.
 */
package ZaldaRia;

class InputParamsBuilder implements InputProvider {
    public CacheEntry buildInput(CacheStore cacheStore, InputSource input) throws ConnectorException {
        CacheEntry content = cacheStore.getEntry("_input");
        content.setName("*");
        String[] names = input.getNames();
        for (int i = 0; i < names.length; ++i) {
            String key = names[i];
            if (key == null) continue;
            String[] values = input.getValues(key);
            // A name with no values still gets an entry, stored as an empty string.
            if (values.length == 0) {
                content.put(key, "");
                continue;
            }
            // repeated values of the same key are stored under "key#"
            for (int v = 0; v < values.length; ++v) {
                if (v == 0) {
                    content.put(key, values[v]);
                    continue;
                }
                // Every value after the first goes under the same key#. With values a, b, c, the
                // entry gets key=a, then key#=b and key#=c; CacheEntry.put decides what repeated
                // puts keep.
                content.put(key + "#", values[v]);
            }
        }
        return content;
    }
}
