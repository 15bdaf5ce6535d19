package ZaldaRia;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

public class JdbcDriverTest {

  /**
   * Shared by every test. Tests that connect with it either go around the licence check and query
   * tables the driver answers itself, or point the host at a closed port.
   */
  private static final String CONNECTION = "User=someone@example.com;Password=secret;AccountId=TSTDRV1;RoleId=3";

  // Behind the licence check, as Driver.connect continues after it.
  private static Connection connectBehindCheck() throws SQLException {
    return JdbcFactory.createConnection(new DbCommand(CONNECTION));
  }

  /**
   * Returns the driver's error message for the URL, or null if a connection opened. That
   * connection is closed at once so no test leaves one open.
   */
  private static String failure(String url) {
    try {
      DriverManager.getConnection(url).close();
      return null;
    } catch (SQLException e) {
      return e.getMessage();
    }
  }

  @Test
  public void connectingWithoutLicenceGetsTheLicenceError() {
    String message = failure("jdbc:netsuite:" + CONNECTION);
    assertNotNull("connected without a licence", message);
    assertTrue(message, message.contains("Could not find a valid license"));
    // a runtime key that is not signed by the vendor does not pass either
    message = failure("jdbc:netsuite:" + CONNECTION + ";RTK=NSJDB15EXAMPLE00000000001:AAAA");
    assertNotNull("connected with a made-up RTK", message);
    assertTrue(message, message.contains("Could not find a valid license"));
  }

  @Test
  public void aLicenceFileWithoutTheVendorsSignatureDoesNotPass() throws Exception {
    // A throwaway home directory, so the only licence file the driver can find under user.home is
    // the one written here.
    java.io.File home = java.nio.file.Files.createTempDirectory("jdbc-home").toFile();
    java.io.File dir = new java.io.File(home, ".CData");
    dir.mkdirs();
    java.io.File lic = new java.io.File(dir, "cdata.jdbc.netsuite.lic");
    // ISO-8859-1 writes each character as one byte, so the file holds exactly these characters.
    java.nio.file.Files.write(lic.toPath(), ("[HKEY_LOCAL_MACHINE\\SOFTWARE\\CData\\RT\\DNRAV]\n"
        + "\"@\"=\"NSJDBC15-20991231-0000-0001.AAAA\"\n\"*\"=\"AAAA\"\n\n").getBytes("ISO-8859-1"));
    // user.home is process-wide, so it is put back in finally and later tests see the real home
    // again.
    String savedHome = System.getProperty("user.home");
    System.setProperty("user.home", home.getPath());
    try {
      String message = failure("jdbc:netsuite:" + CONNECTION);
      assertNotNull("connected with an unsigned licence file", message);
      // Only the coded part of the message is checked, not the text around it.
      assertTrue(message, message.contains("[code: H"));
    } finally {
      System.setProperty("user.home", savedHome);
      // Deleted innermost first, because File.delete does not remove a directory that still has
      // entries.
      lic.delete();
      dir.delete();
      home.delete();
    }
  }

  @Test
  public void badConnectionStringsGetTheDriversOwnError() {
    // Exact messages are asserted, so any change to the driver's wording breaks these.
    assertEquals("Unknown connection property: Colour.", failure("jdbc:netsuite:" + CONNECTION + ";Colour=blue"));
    assertEquals("The connection property User is required.", failure("jdbc:netsuite:Password=secret;AccountId=TSTDRV1"));
    // A name with no '=' is a syntax error. Only the prefix is compared.
    assertTrue(failure("jdbc:netsuite:User").startsWith("Invalid connection string near [User]"));
  }

  @Test
  public void connectionStringValuesAndNames() throws SQLException {
    // Names match ignoring case and spaces. A quoted value, in ' or ", keeps a ';' inside it, and
    // the empty pair ";;" is skipped.
    DbCommand cmd = new DbCommand("user = a;Account Id='x;y';; Use Sandbox=\"true\"");
    assertEquals("a", cmd.getSetting("User"));
    assertEquals("x;y", cmd.getSetting("AccountId"));
    assertEquals("true", cmd.getSetting("usesandbox"));
  }

  @Test
  public void statementRunsAQueryTheDriverAnswers() throws SQLException {
    Connection conn = connectBehindCheck();
    ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM sys_connection_props");
    ResultSetMetaData md = rs.getMetaData();
    // The shape of sys_connection_props is fixed: six columns, NAME first and Category last.
    assertEquals(6, md.getColumnCount());
    assertEquals("NAME", md.getColumnName(1));
    assertEquals("Category", md.getColumnLabel(6));
    assertEquals(Types.VARCHAR, md.getColumnType(1));
    String lastCategory = "";
    int rows = 0;
    boolean sawRtk = false;
    while (rs.next()) {
      rows++;
      assertEquals(rows, rs.getRow());
      // Rows come sorted by Category. The empty starting value compares below any category.
      assertTrue(lastCategory.compareTo(rs.getString("Category")) <= 0);
      lastCategory = rs.getString("Category");
      sawRtk |= "RTK".equals(rs.getString("NAME"));
    }
    // 51 is the number of connection properties the driver declares, so adding or removing one
    // changes it.
    assertEquals(51, rows);
    assertTrue(sawRtk);
    java.sql.Statement limited = conn.createStatement();
    // The cap of two applies even though the table holds 51 rows.
    limited.setMaxRows(2);
    rs = limited.executeQuery("SELECT * FROM sys_connection_props");
    assertTrue(rs.next() && rs.next());
    assertFalse(rs.next());
    conn.close();
    try {
      conn.createStatement();
      fail("statement on a closed connection");
    } catch (SQLException expected) {
    }
  }

  @Test
  public void preparedParametersBindAsNamedValues() throws SQLException {
    Connection conn = connectBehindCheck();
    PreparedStatement ps = conn.prepareStatement("SELECT * FROM sys_connection_props WHERE NAME = ? AND Category = ?");
    ps.setString(1, "User");
    ps.setInt(2, 5);
    // Index 3 has no '?' in the SQL but is still bound, since parameters are kept by the name "@n"
    // and not checked against the placeholders.
    ps.setObject(3, new BigDecimal("1.5"));
    assertTrue(ps.execute());
    List<CommandParameter> bound = ((ConnectionImpl) conn).getCommand().getParameters();
    assertEquals(3, bound.size());
    assertEquals("User", ValueUtils.findByName(bound, "@1").value);
    assertEquals(5, ValueUtils.findByName(bound, "@2").value);
    // An int keeps its Java type and is reported as INTEGER.
    assertEquals("INTEGER", ValueUtils.findByName(bound, "@2").typeName);
    assertEquals(new BigDecimal("1.5"), ValueUtils.findByName(bound, "@3").value);
    // clearParameters drops every binding, so after rebinding only index 1 there is no "@2".
    ps.clearParameters();
    ps.setString(1, "x");
    ps.execute();
    assertNull(ValueUtils.findByName(((ConnectionImpl) conn).getCommand().getParameters(), "@2"));
  }

  private static ResultRow column(String name, String type) {
    ResultRow row = new ResultRow();
    row.setValue("COLUMN_NAME", name);
    row.setValue("TYPE_NAME", type);
    return row;
  }

  private static ResultRow row(String id, String created) {
    ResultRow row = new ResultRow();
    row.setValue("InternalId", id);
    row.setValue("Created", created);
    return row;
  }

  @Test
  public void queryResultsPageAndTypeTheirColumns() throws Exception {
    Hashtable<String, List<ResultRow>> schema = new Hashtable<String, List<ResultRow>>();
    List<ResultRow> columns = new ArrayList<ResultRow>();
    columns.add(column("InternalId", "int"));
    columns.add(column("Created", "datetime"));
    schema.put("Customer", columns);
    List<String[]> selected = new ArrayList<String[]>();
    // Each entry is table, column, alias. A null alias leaves the column name as the label.
    selected.add(new String[] { "Customer", "InternalId", "Id" });
    selected.add(new String[] { "Customer", "Created", null });
    final List<ResultRow> page2 = new ArrayList<ResultRow>();
    page2.add(row("3", "2015-03-01T08:30:00"));
    DbCommand cmd = new DbCommand(CONNECTION) {
      // Answers the request for the next page with page2 and clears nextPage, so paging stops
      // after it.
      public List fetchNextPage(PagedResultSet results) {
        results.nextPage = null;
        return page2;
      }
    };
    List<ResultRow> page1 = new ArrayList<ResultRow>();
    page1.add(row("1", "2015-01-01T08:30:00"));
    page1.add(row("2", null));
    PagedResultSet rs = JdbcFactory.createQueryResultUnflagged(page1, schema, new SelectedColumns(selected), cmd);
    // A non-null nextPage makes the result set ask cmd for another page once page1 runs out.
    rs.nextPage = "more";

    ResultSetMetaData md = rs.getMetaData();
    assertEquals("Id", md.getColumnLabel(1));
    assertEquals("InternalId", md.getColumnName(1));
    assertEquals(Types.INTEGER, md.getColumnType(1));
    assertEquals(Types.TIMESTAMP, md.getColumnType(2));

    assertTrue(rs.next());
    // The schema type "int" turns the string "1" into an Integer, looked up here by its alias.
    assertEquals(1, rs.getObject("Id"));
    assertTrue(rs.getObject(2) instanceof Timestamp);
    assertTrue(rs.next());
    // A null value reads as null and sets wasNull.
    assertNull(rs.getTimestamp("Created"));
    assertTrue(rs.wasNull());
    assertTrue(rs.next());
    assertEquals(3, rs.getInt(1));
    // getRow counts across pages, so the first row of page2 is row 3.
    assertEquals(3, rs.getRow());
    assertFalse(rs.next());

    // columns described by a parsed SELECT
    SelectQuery select = DbCommand.parseSelect("SELECT InternalId AS Id, Created, Missing FROM Customer");
    rs = JdbcFactory.createQueryResultFromLists(page1, columns, cmd, select);
    md = rs.getMetaData();
    assertEquals(3, md.getColumnCount());
    assertEquals("Id", md.getColumnLabel(1));
    assertEquals(Types.INTEGER, md.getColumnType(1));
    assertEquals("Customer", md.getTableName(2));
    // Missing is not in the schema but is still listed, typed VARCHAR.
    assertEquals(Types.VARCHAR, md.getColumnType(3));
    assertTrue(rs.next());
    assertEquals(1, rs.getInt("Id"));
  }

  @Test
  public void valuesConvertToTheirSqlTypes() {
    assertTrue(new JdbcValue(Types.TIME, "10:15:30").getValue() instanceof Time);
    assertEquals(new BigDecimal("12.50"), new JdbcValue(Types.DECIMAL, "12.50").getValue());
    // a bad decimal is not silently null
    assertEquals("12abc", new JdbcValue(Types.DECIMAL, "12abc").getValue());
    assertEquals("abc", new JdbcValue(Types.DECIMAL, "abc").getValue());
    // BOOLEAN "true" becomes the integer 1, not Boolean.TRUE.
    assertEquals(1, new JdbcValue(Types.BOOLEAN, "true").getValue());
    // where '.' groups digits (German), a decimal keeps its fraction
    java.util.Locale saved = java.util.Locale.getDefault();
    // The default locale is process-wide and is restored in finally. A locale-aware parse under
    // GERMANY would read "12.50" as 1250.
    java.util.Locale.setDefault(java.util.Locale.GERMANY);
    try {
      assertEquals(new BigDecimal("1.5"), new JdbcValue(Types.DECIMAL, new BigDecimal("1.5")).getValue());
      assertEquals(2.25, new JdbcValue(Types.DECIMAL, 2.25).getValue());
      assertEquals(new BigDecimal("12.50"), new JdbcValue(Types.DECIMAL, "12.50").getValue());
    } finally {
      java.util.Locale.setDefault(saved);
    }
  }

  @Test
  public void connectionTestReportsFailureAndTheConnection() throws Exception {
    // NetSuite is never reached: the web service host is a closed loopback port
    String connection = CONNECTION + ";Web Service Host=http://127.0.0.1:9";
    // The item starts empty, and the tester writes result and data:connection into it.
    OperationContext ctx = new OperationContext(new CacheStore(), new ResultRow(), null);
    ConnectionTester.test(new ExecutionContext(), ctx, connection);
    assertEquals("false", ctx.getItem().getValue("result"));
    // The reported connection keeps the user under a lower-case name and leaves out the password.
    assertTrue(ctx.getItem().getValue("data:connection").contains("user=someone@example.com;"));
    assertFalse(ctx.getItem().getValue("data:connection").contains("secret"));

    ResultRow params = new ResultRow();
    // With failwitherror set, the same failure is raised as a ConnectorException with code
    // testconnection.
    params.setValue("failwitherror", "true");
    try {
      ConnectionTester.test(new ExecutionContext(), new OperationContext(new CacheStore(), params, null), connection);
      fail("a failed connection test did not raise");
    } catch (ConnectorException e) {
      assertEquals("testconnection", e.getCode());
    }
  }

  @Test
  public void statementsAreDispatchedByTheirKind() throws Exception {
    ResultRow inputs = new ResultRow();
    // The procedure name comes back upper-cased. Its named arguments land in inputs under
    // lower-case names, with '' read as '.
    assertEquals("GETDELETED", DbCommand.procedureOf("{call GetDeleted(Table='Customer', StartDate='it''s')}", inputs));
    assertEquals("Customer", inputs.getValue("table"));
    assertEquals("it's", inputs.getValue("startdate"));
    // The EXEC form with @-named arguments fills inputs the same way.
    assertEquals("LISTCOLUMNS", DbCommand.procedureOf("EXEC ListColumns @TableName = 'Account'", inputs));
    assertEquals("Account", inputs.getValue("tablename"));
    // The leading space and the opening brace are skipped before the verb is read.
    assertEquals("CALL", DbCommand.verbOf(" {call X}"));

    java.sql.Statement st = connectBehindCheck().createStatement();
    try {
      st.execute("MERGE INTO Customer");
      fail("an unsupported statement ran");
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Unsupported statement"));
    }
    try {
      // executeUpdate refuses a query rather than returning a count for it.
      st.executeUpdate("SELECT * FROM sys_connection_props");
      fail("executeUpdate returned a count for a query");
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("use executeQuery"));
    }
  }

  @Test
  public void aJvmNamedDalvikGetsTheLicenceErrorToo() {
    String vm = System.getProperty("java.vm.name");
    // Changed only for this test and restored in finally. The name Dalvik must not get a
    // connection past the licence check.
    System.setProperty("java.vm.name", "Dalvik");
    try {
      String message = failure("jdbc:netsuite:" + CONNECTION);
      assertNotNull("connected without a licence", message);
      assertTrue(message, message.contains("Could not find a valid license"));
    } finally {
      System.setProperty("java.vm.name", vm);
    }
  }
}
