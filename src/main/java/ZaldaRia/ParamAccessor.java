package ZaldaRia;

/**
 * One config option passed to a component's configure dispatch: a query (name only) or a set (name and value).
 */
public class ParamAccessor
{
  private String name;
  private String value;
  private boolean read;

  /** A query for the option's current value. */
  public ParamAccessor(String name)
  {
    this.name = name;
    this.read = true;
  }

  /** A request to set the option to value. */
  public ParamAccessor(String name, String value)
  {
    this.name = name;
    this.value = value;
    this.read = false;
  }

  public String getName()
  {
    return this.name;
  }

  public boolean has(String optionName)
  {
    return this.name != null && this.name.equalsIgnoreCase(optionName);
  }

  public boolean isRead()
  {
    return this.read;
  }

  public String getString()
  {
    return this.value;
  }

  public boolean getBoolean()
  {
    return "true".equalsIgnoreCase(this.value) || "1".equals(this.value);
  }

  public int getInt()
    throws AppException
  {
    try {
      return Integer.parseInt(this.value.trim());
    }
    catch (Exception e) {
      throw new AppException(203, "Invalid integer value \"" + this.value + "\" for \"" + this.name + "\".");
    }
  }
}
