package ZaldaRia;

import netsuitestub.NetSuiteStub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The driver's command: statements parsed and dispatched to ConnectorConfig's operations, SELECT post-processing, schema-file tables. */
public class DriverDispatchTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @ClassRule
  public static StandIn standIn = new StandIn("admin@example.com");

  private static NetSuiteStub stub;
  private static String connectionString;

  @BeforeClass
  public static void startStub() throws Exception {
    stub = standIn.stub;
    stub.addSavedSearch("Transaction", "77", "customsearch_open_orders", "Open orders", new String[] { "internalId", "tranId", "memo" });
    connectionString = standIn.connectionString() + ";Version=2013_1;Location=" + tmp.getRoot().getPath();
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

  // The statements run the operations ConnectorConfig registers, its new ones among them.
  @Test
  public void proceduresRunTheOperationsConnectorConfigRegisters() throws Exception {
    Statement st = connect().createStatement();
    ResultSet rs = st.executeQuery("{call ExecuteOperation(operation='getSavedSearch', body='<record searchType=\"transaction\"/>',"
        + " resultpath='getSavedSearchResult/recordRefList/recordRef')}");
    assertTrue(rs.next());
    assertEquals("Open orders", rs.getString("name"));
    assertEquals("77", rs.getString("recordRef_internalId"));
    assertFalse(rs.next());
    try {
      st.executeQuery("EXEC NoSuchProcedure @a = 1");
      fail("an unregistered procedure ran");
    } catch (SQLException e) {
      assertEquals("No operation is registered for NOSUCHPROCEDURE.", e.getMessage());
    }
  }

  // INSERT, UPDATE and DELETE parsed into the inputs their operations read, parameters bound.
  @Test
  public void writesAreParsedIntoTheirOperationsInputs() throws Exception {
    Connection conn = connect();
    Statement st = conn.createStatement();
    PreparedStatement ps = conn.prepareStatement("INSERT INTO Customer (ExternalId, CompanyName, Comments) VALUES (?, ?, 'Bronze')");
    ps.setString(1, "w1");
    ps.setString(2, "Writer Co");
    assertEquals(1, ps.executeUpdate());
    ps = conn.prepareStatement("SELECT InternalId FROM Customer WHERE ExternalId = ?");
    ps.setString(1, "w1");
    String id = column(ps.executeQuery(), 1);
    assertTrue(id, id.matches("\\d+"));
    ps = conn.prepareStatement("UPDATE Customer SET Comments = ? WHERE InternalId = ?");
    ps.setString(1, "Platinum");
    ps.setString(2, id);
    assertEquals(1, ps.executeUpdate());
    assertEquals("CompanyName=Writer Co,Comments=Platinum", rows(st.executeQuery("SELECT CompanyName, Comments FROM Customer WHERE ExternalId = 'w1'")));
    assertEquals(1, st.executeUpdate("DELETE FROM Customer WHERE InternalId = '" + id + "'"));
    assertEquals("", rows(st.executeQuery("SELECT CompanyName FROM Customer WHERE ExternalId = 'w1'")));
    // GETDELETED: the WHERE's date range reaches the getDeleted filter
    assertTrue(rows(st.executeQuery("GETDELETED FROM Customer WHERE LastModifiedDate >= '2000-01-01T00:00:00'")).contains(",internalid=" + id + ","));
    assertEquals("", rows(st.executeQuery("GETDELETED FROM Customer WHERE LastModifiedDate >= '2999-01-01T00:00:00'")));
  }

  // A SELECT with a function, a WHERE and an ORDER BY against the stand-in, the function computed per row.
  @Test
  public void selectComputesFunctionsPerRowThenSortsAndLimits() throws Exception {
    Statement st = connect().createStatement();
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName) VALUES ('s1', 'Sel Zeta')");
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName) VALUES ('s2', 'Sel Alpha')");
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName) VALUES ('s3', 'Other')");
    ResultSet rs = st.executeQuery("SELECT CONCAT(CompanyName, '!') AS Shout, ExternalId FROM Customer WHERE CompanyName LIKE 'Sel%' ORDER BY CompanyName DESC");
    assertEquals("Shout=Sel Zeta!,ExternalId=s1;Shout=Sel Alpha!,ExternalId=s2", rows(rs));
    // NetSuite takes the limit but not the order: TOP comes after the sort
    assertEquals("Sel Alpha", column(st.executeQuery("SELECT TOP 1 CompanyName FROM Customer WHERE CompanyName LIKE 'Sel%' ORDER BY CompanyName"), 1));
    rs = st.executeQuery("SELECT COUNT(*) AS n FROM Customer WHERE CompanyName LIKE 'Sel%'");
    assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(1));
    assertTrue(rs.next());
    assertEquals(2, rs.getObject(1));
    // * is the table's columns, typed as LISTCOLUMNS gives them
    rs = st.executeQuery("SELECT * FROM Customer WHERE ExternalId = 's1'");
    ResultSetMetaData md = rs.getMetaData();
    assertEquals("InternalId", md.getColumnName(1));
    assertTrue(rs.next());
    assertEquals("Sel Zeta", rs.getString("CompanyName"));
    assertEquals(Types.TIMESTAMP, md.getColumnType(rs.findColumn("DateCreated")));
  }

  // CREATESAVEDSEARCHSCHEMA writes the schema file, and a SELECT on that table runs its script.
  @Test
  public void savedSearchSchemaFileIsWrittenAndSelected() throws Exception {
    Statement st = connect().createStatement();
    st.executeUpdate("INSERT INTO SalesOrder (ExternalId, TranId, Memo) VALUES ('so9', 'SO-9', 'ninth')");
    ResultSet rs = st.executeQuery("EXEC CreateSavedSearchSchema SavedSearch='OpenOrders', SavedSearchId='77', SearchType='Transaction'");
    assertTrue(rs.next());
    assertEquals("success", rs.getString("result"));
    assertTrue(new File(tmp.getRoot(), "OpenOrders.rsd").isFile());
    rs = st.executeQuery("SELECT * FROM OpenOrders");
    ResultSetMetaData md = rs.getMetaData();
    assertEquals("internalid", md.getColumnName(1));
    assertEquals(Types.INTEGER, md.getColumnType(rs.findColumn("totalrecords"))); // xs:type integer in rsb:info
    assertTrue(rs.next());
    assertEquals("SO-9", rs.getString("tranid"));
    assertEquals("tranid=SO-9,memo=ninth", rows(st.executeQuery("SELECT tranid, memo FROM OpenOrders WHERE memo = 'ninth'")));
  }

  // The rows the driver answers itself: WHERE, functions, ORDER BY, LIMIT and COUNT without NetSuite; the parser's errors.
  @Test
  public void localRowsAreFilteredComputedSortedAndCounted() throws Exception {
    Connection conn = JdbcFactory.createConnection(new DbCommand("User=someone"));
    Statement st = conn.createStatement();
    assertEquals("Name=Version,x=ab;Name=User,x=ab", rows(st.executeQuery(
        "SELECT Name, CONCAT('a', 'b') AS x FROM sys_connection_props WHERE Category = 'Authentication' ORDER BY 1 DESC LIMIT 2")));
    assertEquals("Name=Proxy Auth Scheme", rows(st.executeQuery("SELECT TOP 1 Name FROM sys_connection_props WHERE Name LIKE 'proxy%' ORDER BY Name")));
    assertEquals("Category=Schema;Category=Proxy", rows(st.executeQuery("SELECT DISTINCT Category FROM sys_connection_props ORDER BY Category DESC LIMIT 2")));
    assertEquals("n=7", rows(st.executeQuery("SELECT COUNT(DISTINCT Category) AS n FROM sys_connection_props")));
    assertEquals("n=0", rows(st.executeQuery("SELECT COUNT(*) AS n FROM sys_connection_props WHERE Name = 'none'")));
    String[][] errors = {
        { "SELECT * FROM", "Syntax error near [FROM] (at position 9)" },
        { "SELECT NOSUCHFN(Name) FROM sys_connection_props", "Unknown function NOSUCHFN." },
        { "SELECT CONCAT(Name, @p) FROM sys_connection_props", "No value was given for the parameter @p." },
        { "UPDATE Customer SET Name = ? WHERE InternalId = 1", "No value was given for the parameter @1." } };
    for (String[] e : errors) {
      try {
        st.execute(e[0]);
        fail(e[0] + " ran");
      } catch (SQLException ex) {
        assertEquals(e[0], e[1], ex.getMessage());
      }
    }
  }
}
