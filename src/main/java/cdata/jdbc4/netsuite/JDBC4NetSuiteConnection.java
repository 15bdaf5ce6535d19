package cdata.jdbc4.netsuite;

import ZaldaRia.ConnectionImpl;
import ZaldaRia.DbCommand;

/** The JDBC 4 connection that JdbcFactory loads by name. */
public class JDBC4NetSuiteConnection extends ConnectionImpl {
  public JDBC4NetSuiteConnection(DbCommand command) {
    super(command);
  }
}
