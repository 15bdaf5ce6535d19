package cdata.jdbc4.netsuite;

import ZaldaRia.CallableStatementImpl;
import ZaldaRia.StatementOptions;

/** The JDBC 4 callable statement that JdbcFactory loads by name. */
public class JDBC4NetSuiteCallableStatement extends CallableStatementImpl {
  public JDBC4NetSuiteCallableStatement(String sql, StatementOptions options) {
    super(sql, options);
  }
}
