package cdata.jdbc4.netsuite;

import ZaldaRia.PreparedStatementImpl;
import ZaldaRia.StatementOptions;

/** The JDBC 4 prepared statement that JdbcFactory loads by name. */
public class JDBC4NetSuitePreparedStatement extends PreparedStatementImpl {
  public JDBC4NetSuitePreparedStatement(String sql, StatementOptions options) {
    super(sql, options);
  }
}
