package ZaldaRia;

/** One column of a table listing: its names, NetSuite and database types, search names and flags. */
public class ColumnDef {

  public String name = "";
  public String internalName = "";
  public String internalType = "";
  public String dataType = "";
  public String criteriaType = "";
  public String selectType = "";
  public String criteriaColumnName = "";
  public String searchColumn = "";
  public String columnSize = "";
  public String values = "";
  public String maxOccurs = "";
  public String internalId = "";
  public String scriptId = "";
  public String customFieldListName = "";
  public boolean isKey = false;
  public boolean nullable = false;
  public boolean readOnly = false;
  public boolean custom = false;
  public boolean hidden = false;
  public boolean normalized = false;

  // Makes the child a copy of this column; the caller then appends the child's own suffix to its names.
  public void addChild(ColumnDef child) {
    child.name = name;
    child.internalName = internalName;
    child.internalType = internalType;
    child.dataType = dataType;
    child.criteriaType = criteriaType;
    child.selectType = selectType;
    child.criteriaColumnName = criteriaColumnName;
    child.searchColumn = searchColumn;
    child.columnSize = columnSize;
    child.values = values;
    child.maxOccurs = maxOccurs;
    child.internalId = internalId;
    child.scriptId = scriptId;
    child.customFieldListName = customFieldListName;
    child.isKey = isKey;
    child.nullable = nullable;
    child.readOnly = readOnly;
    child.custom = custom;
    child.hidden = hidden;
    child.normalized = normalized;
  }
}
