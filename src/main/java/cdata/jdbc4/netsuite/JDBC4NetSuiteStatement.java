package cdata.jdbc4.netsuite;

import ZaldaRia.StatementImpl;
import ZaldaRia.StatementOptions;

/** The JDBC 4 statement that JdbcFactory loads by name. */
public class JDBC4NetSuiteStatement extends StatementImpl {
  public JDBC4NetSuiteStatement(StatementOptions options) {
    super(options);
  }
}
