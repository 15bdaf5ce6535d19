package ZaldaRia;

/**
 * Base of the settings value objects: they can be cloned.
 */
public abstract class ConnectionSettings implements Cloneable
{
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
