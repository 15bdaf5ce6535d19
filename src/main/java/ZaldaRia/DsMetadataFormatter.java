/*
 * Streams an OData v2 CSDL document. begin sets dataserviceversion and prints the opening Edmx and
 * Schema tags. Each write prints one EntityType right away and appends the matching EntitySet to
 * sets. end prints the EntityContainer holding every collected set, then an error comment if one
 * was recorded, and closes the schema. The sets are buffered because the container must follow all
 * the entity types.
 */
package ZaldaRia;

/**
 * Output format dsmetadata: OData v2 CSDL ($metadata) with one entity type and entity set per entry; the entry's name
 * attribute names the set and its other attributes are the properties (their values are the Edm types).
 */
public class DsMetadataFormatter extends FeedFormatter
{
    private final StringBuilder sets = new StringBuilder();

    public void begin(CacheStore store) throws ConnectorException
    {
        // Clearing sets lets one formatter instance serve several runs without repeating the
        // previous run's entity sets.
        sets.setLength(0);
        store.getEntry("_response").set("dataserviceversion", "2.0");
        print(store, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">"
            + "<edmx:DataServices><Schema Namespace=\"Default\" xmlns=\"http://schemas.microsoft.com/ado/2008/09/edm\">\r\n");
    }

    public void write(CacheStore store, CacheEntry entry) throws ConnectorException
    {
        // The escaped name serves the EntityType, the EntitySet and its Default.-qualified type
        // reference. An entry with name=Orders and id=Edm.Int32 yields <EntityType
        // Name="Orders"><Property Name="id" Type="Edm.Int32"/></EntityType> and <EntitySet
        // Name="Orders" EntityType="Default.Orders"/>.
        String name = StringUtils.escapeXml(entry.getValue("name"));
        StringBuilder sb = new StringBuilder("<EntityType Name=\"").append(name).append("\">");
        String[] names = names(entry);
        for (int i = 0; i < names.length; i++)
        {
            // The name attribute is matched case-insensitively and skipped, so it never becomes a
            // property of its own type.
            if (names[i].equalsIgnoreCase("name")) continue;
            sb.append("<Property Name=\"").append(StringUtils.escapeXml(names[i])).append("\" Type=\"")
              .append(StringUtils.escapeXml(entry.getValue(names[i]))).append("\"/>");
        }
        print(store, sb.append("</EntityType>\r\n").toString());
        sets.append("<EntitySet Name=\"").append(name).append("\" EntityType=\"Default.").append(name).append("\"/>");
    }

    public void end(CacheStore store) throws ConnectorException
    {
        print(store, "<EntityContainer Name=\"Default\" m:IsDefaultEntityContainer=\"true\" "
            + "xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">" + sets + "</EntityContainer>\r\n");
        // A recorded error is written as an escaped XML comment after the container but inside
        // Schema, so the document still closes properly.
        if (error != null) print(store, "<!-- " + StringUtils.escapeXml(error.getCode() + ": " + error.getMessage()) + " -->");
        print(store, "</Schema></edmx:DataServices></edmx:Edmx>");
    }
}
