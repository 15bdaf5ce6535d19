/*
 * Wraps another result set to make its rows updatable. moveNext advances the proxied set and
 * copies its row state, and the update calls collect changed values in a pending row. updateRow
 * writes those values into the current row and adds that row once to the update cache.
 * cancelRowUpdates or moving to another row drops the pending values.
 */
package ZaldaRia;

import java.sql.SQLException;

/**
 * An updatable result set over another one: it reads the proxied rows, and updateXxx/updateRow change the current
 * row and record it in the update cache for the command to write back.
 */
public class ProxyResultSetImpl extends JdbcResultSet {
  protected final JdbcResultSet proxy;
  protected final RowCursor results;
  protected final RowCursor updates;
  private ResultRow pending;

  public ProxyResultSetImpl(JdbcResultSet proxy, RowCursor qryResultTable, RowCursor newUpdateCache, DbCommand command) {
    this.proxy = proxy;
    this.results = qryResultTable;
    this.updates = newUpdateCache;
    this.command = command;
    this.metadata = proxy.metadata;
  }

  public boolean moveNext() throws Exception {
    // Unsaved updates are discarded on every move, so values set on one row never reach the next.
    pending = null;
    boolean more = proxy.moveNext();
    this.rows = proxy.rows;
    this.rowIndex = proxy.rowIndex;
    this.rowNumber = proxy.rowNumber;
    // Keeps the query-result cursor on the same row index as the proxied set.
    if (results != null)
      results.position = rowIndex;
    return more;
  }

  public int getConcurrency() throws SQLException {
    return CONCUR_UPDATABLE;
  }

  public void updateObject(int columnIndex, Object x) throws SQLException {
    currentRow();
    if (pending == null)
      pending = new ResultRow();
    // Values are kept as text under the column name, not the label, and null stays null;
    // updateInt(1, 5) records "5" for the first column's name.
    pending.setValue(metadata.getColumnName(columnIndex), x == null ? null : x.toString());
  }

  public void updateObject(String columnLabel, Object x) throws SQLException { updateObject(findColumn(columnLabel), x); }
  public void updateString(int columnIndex, String x) throws SQLException { updateObject(columnIndex, x); }
  public void updateString(String columnLabel, String x) throws SQLException { updateObject(columnLabel, x); }
  public void updateInt(int columnIndex, int x) throws SQLException { updateObject(columnIndex, x); }
  public void updateInt(String columnLabel, int x) throws SQLException { updateObject(columnLabel, x); }
  public void updateNull(int columnIndex) throws SQLException { updateObject(columnIndex, null); }
  public void updateNull(String columnLabel) throws SQLException { updateObject(columnLabel, null); }

  public void cancelRowUpdates() throws SQLException {
    pending = null;
  }

  public boolean rowUpdated() throws SQLException {
    return updates != null && updates.cache.rows.contains(currentRow());
  }

  public void updateRow() throws SQLException {
    ResultRow row = currentRow();
    if (pending == null)
      return;
    for (String name : pending.getNames())
      row.setValue(name, pending.getValue(name));
    pending = null;
    // The contains check keeps a row that is updated twice from being cached twice; after an add,
    // the update cursor points at the newly added last row.
    if (updates != null && !updates.cache.rows.contains(row)) {
      updates.cache.rows.add(row);
      updates.position = updates.cache.rows.size() - 1;
    }
  }
}
