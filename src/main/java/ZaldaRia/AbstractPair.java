package ZaldaRia;

/** Base of the two-value holders (ObjectPair and its subclasses). */
public abstract class AbstractPair
{
  public Object first;
  public Object second;

  public AbstractPair(Object first, Object second)
  {
    this.first = first;
    this.second = second;
  }
}
