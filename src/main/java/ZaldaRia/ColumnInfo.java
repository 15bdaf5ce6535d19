package ZaldaRia;

/** A column an operation's info describes: name, alias, type, size, description, key and read-only flags, value. */
public class ColumnInfo {

  public String name;
  public String alias;
  public String dataType;
  public String columnSize;
  public String description;
  public String isKey;
  public String value;
  public String isReadOnly;
}
