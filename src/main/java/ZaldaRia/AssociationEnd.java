/*
 * Reads one end of an association from a parse context at construction: its role, its type name, a
 * multiplicity code and an on-delete code, then puts the reader back on the path it started from.
 */
package ZaldaRia;

class AssociationEnd
  extends BaseNode
{
  private String role = "";
  private String type = "";
  private int multiplicity = 0;
  private int onDeleteAction = 0;
  
  public String getRole()
  {
    return this.role;
  }
  
  public String getType()
  {
    // The stored type name goes through resolveName on every call rather than being resolved once
    // at construction.
    return resolveName(this.type);
  }
  
  public int getMultiplicity()
  {
    return this.multiplicity;
  }
  
  public int getOnDeleteAction()
  {
    return this.onDeleteAction;
  }
  
  public AssociationEnd(String namespace, ParseContext reader)
  {
    super(namespace, reader);
    String oldpath = reader.getPath();
    this.role = reader.getAttribute("Role");
    this.type = reader.getAttribute("Type");
    String mult = reader.getAttribute("Multiplicity");
    // Multiplicity "1" maps to 1 and "*" maps to 2; any other text, including a missing attribute,
    // maps to 0.
    if (StringUtils.sameText(mult, "1")) {
      this.multiplicity = 1;
    } else if (StringUtils.sameText(mult, "*")) {
      this.multiplicity = 2;
    } else {
      this.multiplicity = 0;
    }
    // The Action attribute is read only when an OnDelete child exists, and only Cascade gives 1,
    // so without the child the code stays 0.
    if (reader.hasElement(reader.getPath() + "/OnDelete"))
    {
      String behavior = reader.getAttribute("Action");
      if (StringUtils.sameText(behavior, "Cascade")) {
        this.onDeleteAction = 1;
      } else {
        this.onDeleteAction = 0;
      }
    }
    // Restoring the path saved on entry means the caller sees the reader at the same path it
    // passed in.
    reader.setPath(oldpath);
  }
}
