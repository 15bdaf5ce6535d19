package ZaldaRia;

/** An input or output an operation's info describes: name, description, whether required, type and default. */
public class ParameterInfo {

  public String name;
  public String description;
  public String required;
  public String type;
  public String defaultValue;
}
