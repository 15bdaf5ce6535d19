package cdata.jdbc4.netsuite;

import ZaldaRia.DbCommand;
import ZaldaRia.JdbcResultSet;
import ZaldaRia.ProxyResultSetImpl;
import ZaldaRia.RowCursor;

/** The JDBC 4 updatable proxy result set that JdbcFactory loads by name. */
public class JDBC4NetSuiteProxyResultSet extends ProxyResultSetImpl {
  public JDBC4NetSuiteProxyResultSet(JdbcResultSet proxy, RowCursor qryResultTable, RowCursor newUpdateCache, DbCommand command) {
    super(proxy, qryResultTable, newUpdateCache, command);
  }
}
