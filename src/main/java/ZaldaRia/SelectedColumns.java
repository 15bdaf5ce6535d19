package ZaldaRia;

import java.util.List;

/**
 * The columns a query selects, in order, each as {table, column, alias}; PagedResultSet describes its columns by it.
 */
public class SelectedColumns {
  public List<String[]> columnInfo;

  /**
   * The caller's list is kept as given, one {table, column, alias} entry per selected column.
   */
  public SelectedColumns(List<String[]> columnInfo) {
    this.columnInfo = columnInfo;
  }
}
