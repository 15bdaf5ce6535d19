package ZaldaRia;

import java.util.Hashtable;

/** The known values (parameters without '@', column names) a criteria tree is prepared and evaluated against. */
public class EvalContext
{
  private Hashtable<String, Object> values = new Hashtable<String, Object>();

  public void setValue(String name, Object value)
  {
    this.values.put(key(name), value == null ? NO_VALUE : value);
  }

  public boolean hasValue(String name)
  {
    return this.values.containsKey(key(name));
  }

  public Object getValue(String name)
  {
    Object value = this.values.get(key(name));
    return value == NO_VALUE ? null : value;
  }

  private static String key(String name)
  {
    return (name.startsWith("@") ? name.substring(1) : name).toLowerCase();
  }

  private static final Object NO_VALUE = new Object();
}
