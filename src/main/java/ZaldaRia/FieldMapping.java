package ZaldaRia;

/** How a NetSuite result field is output: its column name, NetSuite internal type and data type. */
public class FieldMapping {

  public String columnName = "";
  public String internalType = "";
  public String dataType = "";
}
