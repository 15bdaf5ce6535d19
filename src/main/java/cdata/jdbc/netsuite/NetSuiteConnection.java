package cdata.jdbc.netsuite;

import ZaldaRia.ConnectionImpl;
import ZaldaRia.DbCommand;

/** The JDBC 3 connection that JdbcFactory loads by name. */
public class NetSuiteConnection extends ConnectionImpl {
  public NetSuiteConnection(DbCommand command) {
    super(command);
  }
}
