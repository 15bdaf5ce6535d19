package cdata.jdbc4.netsuite;

import ZaldaRia.EmptyResultSetImpl;

/** The JDBC 4 empty result set that JdbcFactory loads by name. */
public class JDBC4NetSuiteEmptyResultSet extends EmptyResultSetImpl {
  public JDBC4NetSuiteEmptyResultSet() {
  }

  public JDBC4NetSuiteEmptyResultSet(int options) {
    super(options);
  }
}
