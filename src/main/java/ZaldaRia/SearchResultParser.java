package ZaldaRia;

/** The response parser under the name the search operations use: an AsyncResultHandler. */
public class SearchResultParser extends AsyncResultHandler {

  public SearchResultParser(RequestContext context) throws ConnectorException {
    super(context);
  }

  // The search operations' names for the handler's settings.
  public void setLimit(int limit) {
    setRecordLimit(limit);
  }

  public void setBasePath(String basePath) {
    setResultPrefix(basePath);
  }

  // One row per line of this list.
  public void setPushOnList(String listName) {
    setExpandElement(listName);
  }

  // The list elements are output as aggregates.
  public void setListNames(java.util.Vector<String> listNames) {
    setListPaths(listNames);
  }

  // The table name prefixes the aggregate output.
  public void setTableName(String tableName) {
    setElementPrefix(tableName == null ? "" : tableName);
  }

  // Aggregates are output as NetSuite's own XML.
  public void setPushExactAggregates(boolean exact) {
    setNamespaceAware(exact);
  }
}
