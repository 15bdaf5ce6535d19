package ZaldaRia;

/** Name helpers of the SQL parser. */
public class NameUtils
{
  // The default alias of an unquoted column name: the name without its table prefix.
  public static String normalize(String name)
  {
    int dot = name.lastIndexOf('.');
    return dot > -1 && !name.endsWith(".*") ? name.substring(dot + 1) : name;
  }
}
