/*
 * Steps through rows of the current page. When that page is used up and nextPage is set, the
 * command fetches the next page and iteration resumes at its first row. next wraps moveNext and
 * rethrows any failure as a JdbcException carrying the original message.
 */
package ZaldaRia;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

/**
 * As a ResultSet is processed, subsequent pages are downloaded
 */
public class PagedResultSet extends JdbcResultSet {
  public PagedResultSet(List<ResultRow> rows, Hashtable<String,List<ResultRow>> subs, SelectedColumns columns, DbCommand cmd, boolean isCount) throws Exception {
    this(rows, subs, columns, cmd);
    countOnly = isCount;
  }
  
  public PagedResultSet(List<ResultRow> rows, Hashtable<String,List<ResultRow>> subs, SelectedColumns columns, DbCommand cmd) throws Exception {
    super();
    this.rows = rows;
    this.metadata = new ResultMetadata(subs, columns.columnInfo, cmd);
    initialize();
    this.command = cmd;
  }
  
  /**
   * Unlike the other constructors, this one does not call initialize.
   */
  public PagedResultSet(List<ResultRow> rows, List<ResultRow> subs, DbCommand cmd, SelectStatement select) throws Exception {
    super();
    this.rows = rows;
    this.metadata = new ResultMetadata(subs, cmd, select);
    this.command = cmd;
  }
  
  @Override
  public boolean next() throws SQLException {
    try {
      return moveNext();
    } catch (Exception ex) {
      throw new JdbcException(ex.getMessage());
    }
  }
  
  @Override
  public boolean moveNext() throws Exception {
    if (rows == null) return false;
    
    // Advances within the page while another row remains; rowNumber keeps counting across pages.
    if (rowIndex < rows.size() - 1) {
      rowIndex++;
      rowNumber++;
      return true;
    } else if (nextPage != null) {
      List<ResultRow> page = command.fetchNextPage(this);
      
      // An empty next page ends iteration and leaves the current page in place.
      if (page.size() == 0) return false;
      
      rows = page;
      rowIndex = 0;
      rowNumber++;
    } else {
      return false;
    }  
    
    return true;
  }
}
