package ZaldaRia;

import java.util.Iterator;

/** An iterator over a backing iterator that converts each element; remove() is refused when read-only. */
abstract class ConvertingIterator<OUT_T, IN_T> implements Iterator<OUT_T>
{
  private Iterator backing;
  private boolean readOnly;

  public ConvertingIterator(Iterator backing, boolean readOnly)
  {
    this.backing = backing;
    this.readOnly = readOnly;
  }

  public abstract OUT_T convert(IN_T value);

  public boolean hasNext()
  {
    return this.backing.hasNext();
  }

  public OUT_T next()
  {
    return convert((IN_T)this.backing.next());
  }

  public void remove()
  {
    if (this.readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    this.backing.remove();
  }
}
