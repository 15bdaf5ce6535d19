package ZaldaRia;

/**
 * Output format sharepoint: the OData Atom feed with the attributes as SharePoint list fields (ows_ names).
 */
public class SharePointFormatter extends ODataFormatter
{
    public void write(CacheStore store, CacheEntry entry) throws ConnectorException
    {
        CacheEntry fields = new CacheEntry();
        String[] names = names(entry);
        for (int i = 0; i < names.length; i++) fields.setList("ows_" + names[i].replace(':', '_'), entry.getList(names[i], false));
        super.write(store, fields);
    }
}
