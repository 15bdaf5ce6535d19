package ZaldaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a query kept in memory so that they can be read again without asking NetSuite.
 */
public class ResultCache {
  public final List<ResultRow> rows = new ArrayList<ResultRow>();
}
