package ZaldaRia;

/**
 * A position in a ResultCache: the rows a proxy result set reads, or the rows it has changed.
 */
public class RowCursor {
  public final ResultCache cache;
  public int position = -1;

  public RowCursor(ResultCache cache) {
    this.cache = cache;
  }
}
