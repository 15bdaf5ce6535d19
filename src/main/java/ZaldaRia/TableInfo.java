package ZaldaRia;

/** One table of the NetSuite table list: its names, schema, search kind, list and join information. */
public class TableInfo {

  public String tableName = "";
  public String internalId = "";
  public String scriptId = "";
  public String schemaFile = "";
  public String namespaceUri = "";
  public String searchType = "";
  public String searchName = "";
  public String listName = "";
  public String subType = "";
  public String costingMethod = "";
  public String joinColumnNames = "";
  public String joinColumnTypes = "";
  public String joinCriteriaNames = "";
  public String joinCriteriaTypes = "";
  public boolean isCustomTable = false;
  public boolean isHidden = false;

  // A joined table of a search: its name, the name safe for output columns and its column prefix.
  public String name = "";
  public String safeName = "";
  public String prefix = "";
}
