package cdata.jdbc4.netsuite;

import ZaldaRia.DbCommand;
import ZaldaRia.SelectedColumns;
import ZaldaRia.PagedResultSet;
import ZaldaRia.ResultRow;
import ZaldaRia.SelectStatement;
import java.util.Hashtable;
import java.util.List;

/** The JDBC 4 paged query result that JdbcFactory loads by name. */
public class JDBC4NetSuiteQueryResult extends PagedResultSet {
  /**
   * isCount goes to PagedResultSet unchanged. The overload without it leaves that choice to the
   * superclass.
   */
  public JDBC4NetSuiteQueryResult(List<ResultRow> rows, Hashtable<String, List<ResultRow>> subs, SelectedColumns columns, DbCommand cmd, boolean isCount) throws Exception {
    super(rows, subs, columns, cmd, isCount);
  }

  public JDBC4NetSuiteQueryResult(List<ResultRow> rows, Hashtable<String, List<ResultRow>> subs, SelectedColumns columns, DbCommand cmd) throws Exception {
    super(rows, subs, columns, cmd);
  }

  /**
   * This overload takes sub-rows as a flat list plus the select statement, not a keyed table with
   * selected columns.
   */
  public JDBC4NetSuiteQueryResult(List<ResultRow> rows, List<ResultRow> subs, DbCommand cmd, SelectStatement select) throws Exception {
    super(rows, subs, cmd, select);
  }
}
