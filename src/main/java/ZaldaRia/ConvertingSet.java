package ZaldaRia;

import java.util.Set;

/** A Set view over a backing Set whose elements are converted on the way in and out. */
abstract class ConvertingSet<OUT_T, IN_T> extends ConvertingCollection<OUT_T, IN_T> implements Set<OUT_T>
{
  public ConvertingSet(Set backing, boolean readOnly)
  {
    super(backing, readOnly);
  }
}
