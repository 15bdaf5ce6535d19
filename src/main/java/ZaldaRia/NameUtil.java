package ZaldaRia;

import java.util.List;

/**
 * The columns a query selects, in order, each as {table, column, alias}; PagedResultSet describes its columns by it.
 */
public class NameUtil {
  public List<String[]> columnInfo;

  public NameUtil(List<String[]> columnInfo) {
    this.columnInfo = columnInfo;
  }
}
