package ZaldaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The driver's command: statements parsed and dispatched to ConnectorConfig's operations, SELECT post-processing, schema-file tables. */
public class DriverDispatchTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static Object stub;
  private static String connectionString;
  private static final String SCHEMAS = new File("stubs/netsuite/schemas").getAbsolutePath();

  @BeforeClass
  public static void startStub() throws Exception {
    File dir = new File(System.getProperty("java.io.tmpdir"), "netsuite-stub-test");
    Class<?> cls;
    try {
      cls = Class.forName("netsuitestub.NetSuiteStub");
    } catch (ClassNotFoundException ex) {
      File source = new File("stubs/netsuite/src/main/java/netsuitestub/NetSuiteStub.java");
      File classes = new File(dir, "classes-driver");
      File compiled = new File(classes, "netsuitestub/NetSuiteStub.class");
      if (compiled.lastModified() < source.lastModified()) {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        assertEquals("stand-in compiles", 0, javac.run(null, null, null, "-nowarn", "-d", classes.getPath(), source.getPath()));
      }
      cls = new URLClassLoader(new URL[] { classes.toURI().toURL() }, DriverDispatchTest.class.getClassLoader()).loadClass("netsuitestub.NetSuiteStub");
    }
    stub = cls.getConstructor(File.class).newInstance(dir);
    cls.getMethod("addUser", String.class, String.class, String.class, String.class, String.class)
      .invoke(stub, "admin@example.com", "secret", "TSTDRV1", "3", "Administrator");
    cls.getMethod("addSavedSearch", String.class, String.class, String.class, String.class, String[].class)
      .invoke(stub, "Transaction", "77", "customsearch_open_orders", "Open orders", new String[] { "internalId", "tranId", "memo" });
    int port = (Integer) cls.getMethod("start", int.class).invoke(stub, 0);
    String certFile = (String) cls.getMethod("getCertificateFile").invoke(stub);
    connectionString = "User=admin@example.com;Password=secret;AccountId=TSTDRV1;RoleId=3;WebServiceHost=127.0.0.1:" + port
        + ";SSLCert=" + certFile + ";NetsuiteMetadataFolder=" + SCHEMAS + ";Timeout=10;Version=2013_1;Location=" + tmp.getRoot().getPath();
  }

  @AfterClass
  public static void stopStub() throws Exception {
    Method stop = stub.getClass().getMethod("stop");
    stop.invoke(stub);
  }

  // Behind the licence check, as Driver.connect continues after it.
  static Connection connect() throws SQLException {
    return JdbcFactory.createConnection(new DbCommand(connectionString));
  }

  static String column(ResultSet rs, int index) throws SQLException {
    StringBuilder sb = new StringBuilder();
    while (rs.next()) sb.append(sb.length() == 0 ? "" : ",").append(rs.getString(index));
    return sb.toString();
  }

  static String rows(ResultSet rs) throws SQLException {
    ResultSetMetaData md = rs.getMetaData();
    StringBuilder sb = new StringBuilder();
    while (rs.next()) {
      sb.append(sb.length() == 0 ? "" : ";");
      for (int i = 1; i <= md.getColumnCount(); i++) sb.append(i == 1 ? "" : ",").append(md.getColumnLabel(i)).append('=').append(rs.getString(i));
    }
    return sb.toString();
  }

  @Test
  public void explore() throws Exception {
    Connection conn = connect();
    Statement st = conn.createStatement();
    System.out.println(rows(st.executeQuery("EXEC EnumerationValues type='DeletedRecordType'")));
    System.out.println(rows(st.executeQuery("EXEC ExecuteOperation operation='getSavedSearch', body='<record searchType=\"transaction\"/>', resultpath='getSavedSearchResult/recordRefList/recordRef'")));
    PreparedStatement ps = conn.prepareStatement("INSERT INTO Customer (ExternalId, CompanyName, Comments) VALUES (?, ?, 'Bronze')");
    ps.setString(1, "u1");
    ps.setString(2, "Upd Co");
    assertEquals(1, ps.executeUpdate());
    String id = column(st.executeQuery("SELECT InternalId FROM Customer WHERE ExternalId = 'u1'"), 1);
    System.out.println("id " + id);
    ps = conn.prepareStatement("UPDATE Customer SET Comments = ? WHERE InternalId = ?");
    ps.setString(1, "Platinum");
    ps.setString(2, id);
    System.out.println("upd " + ps.executeUpdate());
    System.out.println(rows(st.executeQuery("SELECT CompanyName, Comments FROM Customer WHERE ExternalId = 'u1'")));
    System.out.println("del " + st.executeUpdate("DELETE FROM Customer WHERE InternalId = '" + id + "'"));
    System.out.println(rows(st.executeQuery("SELECT CompanyName, Comments FROM Customer WHERE ExternalId = 'u1'")));
    System.out.println(rows(st.executeQuery("GETDELETED FROM Customer")));
    try { st.executeQuery("SELECT * FROM"); } catch (SQLException e) { System.out.println(e.getMessage()); }
  }
}
