package ZaldaRia;

/** One name=value pair read from a connection string. */
class Setting
{
  public String name;
  public String value;

  Setting(String name, String value)
  {
    this.name = name;
    this.value = value;
  }
}
