/*
 * Registers an instance with DriverManager when the class loads and turns jdbc:netsuite: URLs into
 * connections: connect strips the prefix and hands the rest to open, which builds a DbCommand from
 * it and the Properties, runs the licence checks, then has JdbcFactory create the connection.
 */
package cdata.jdbc.netsuite;

import ZaldaRia.DbCommand;
import ZaldaRia.JdbcException;
import ZaldaRia.JdbcFactory;
import ZaldaRia.NetSuiteLicenseChecker;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver for NetSuite: accepts jdbc:netsuite:Name=Value;... URLs, checks the licence, then connects.
 */
public class NetSuiteDriver implements Driver {
  public static final String URL_PREFIX = "jdbc:netsuite:";
  // the control id of this product in its licences
  static final int CONTROL_ID = 15;

  static {
    try {
      // Registration runs at class load; a failure becomes ExceptionInInitializerError, so the
      // class cannot be used at all.
      DriverManager.registerDriver(new NetSuiteDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * Parses the connection string, checks the licence (the RTK property or the licence file), then creates the
   * connection; the entry of Driver.connect and of the remoting daemon.
   */
  public static Connection open(String connectionString, Properties info) throws SQLException {
    DbCommand command = new DbCommand(connectionString, info);
    int[] error = new int[1];
    try {
      NetSuiteLicenseChecker.checkRuntimeKey(CONTROL_ID, NetSuiteDriver.class, command.getSetting("RTK"), error);
      // A nonzero error[0] after the runtime-key check makes the code try the machine key check
      // instead.
      if (error[0] != 0)
        NetSuiteLicenseChecker.checkMachineKey(CONTROL_ID, NetSuiteDriver.class, new int[1]);
    } catch (Exception e) {
      // Any exception from either check reaches the caller as a JdbcException carrying only its
      // message, and no connection is made.
      throw new JdbcException(e.getMessage());
    }
    return JdbcFactory.createConnection(command);
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return null;
    // The prefix is cut off, so "jdbc:netsuite:User=a;Password=b" reaches open as
    // "User=a;Password=b".
    return open(url.substring(URL_PREFIX.length()), info);
  }

  public boolean acceptsURL(String url) {
    // The prefix test ignores case, so JDBC:NetSuite: is accepted too; a null URL gives false, and
    // connect then returns null.
    return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    List<DriverPropertyInfo> props = new ArrayList<DriverPropertyInfo>();
    for (String name : DbCommand.propertyNames()) {
      DriverPropertyInfo p = new DriverPropertyInfo(name, info == null ? null : info.getProperty(name));
      p.required = name.equals("User");
      props.add(p);
    }
    return props.toArray(new DriverPropertyInfo[props.size()]);
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("getParentLogger");
  }
}
