package ZaldaRia;

/**
 * The charset a connection uses for its strings.
 */
class ConnectionEncoding
{
  private String name;

  public ConnectionEncoding(String name)
  {
    this.name = name;
  }

  /** The JDK charset name. */
  public String getName()
  {
    return this.name;
  }
}
