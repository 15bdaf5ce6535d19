package ZaldaRia;

/** An XSD member or type of the NetSuite schemas: its name, declared type, occurrence bounds, namespace and the type it refers to. */
public class FieldDef {

  public String name = "";
  public String typeName = "";
  public String typePrefix = "";
  public String minOccurs = "";
  public String maxOccurs = "";
  public String namespacePrefix = "";
  public String namespaceUri = "";
  public String fileName = "";
  public String baseTypeName = "";
  public String baseTypePrefix = "";
  public FieldDef baseType = null;
}
