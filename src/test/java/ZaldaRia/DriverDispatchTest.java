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

  /**
   * One stub serves every test in this class and keeps what earlier tests wrote, in any test
   * order. Each test therefore uses ExternalIds and names of its own and filters on them.
   */
  private static NetSuiteStub stub;
  private static String connectionString;

  @BeforeClass
  public static void startStub() throws Exception {
    stub = standIn.stub;
    // Id 77 and these three columns are what GetSavedSearch, ExecuteOperation and
    // CreateSavedSearchSchema return below.
    stub.addSavedSearch("Transaction", "77", "customsearch_open_orders", "Open orders", new String[] { "internalId", "tranId", "memo" });
    // Location is the temporary root, where schema files are written and read. Version 2013_1
    // matches the namespace in the custom-record body below.
    connectionString = standIn.connectionString() + ";Version=2013_1;Location=" + tmp.getRoot().getPath();
  }

  // Behind the licence check, as Driver.connect continues after it.
  static Connection connect() throws SQLException {
    return JdbcFactory.createConnection(new DbCommand(connectionString));
  }

  /**
   * Joins one column of every row with commas, giving "" when there are no rows; SQL NULL shows as
   * "null". Consumes the result set.
   */
  static String column(ResultSet rs, int index) throws SQLException {
    StringBuilder sb = new StringBuilder();
    while (rs.next()) sb.append(sb.length() == 0 ? "" : ",").append(rs.getString(index));
    return sb.toString();
  }

  /**
   * Rows are joined by ';' and written as label=value pairs joined by ','. Labels are used, so AS
   * aliases appear.
   */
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
    // resultpath names the nodes that become rows. The recordRef's internalId comes out as
    // recordRef_internalId.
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
      // The procedure name is reported upper-cased.
      assertEquals("No operation is registered for NOSUCHPROCEDURE.", e.getMessage());
    }
  }

  // INSERT, UPDATE and DELETE parsed into the inputs their operations read, parameters bound.
  @Test
  public void writesAreParsedIntoTheirOperationsInputs() throws Exception {
    Connection conn = connect();
    Statement st = conn.createStatement();
    // Two bound parameters and one literal in the same VALUES list.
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
    // A start date in the future matches no deleted records.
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
    // Descending order; LIKE leaves out the 'Other' row.
    assertEquals("Shout=Sel Zeta!,ExternalId=s1;Shout=Sel Alpha!,ExternalId=s2", rows(rs));
    // NetSuite takes the limit but not the order: TOP comes after the sort
    assertEquals("Sel Alpha", column(st.executeQuery("SELECT TOP 1 CompanyName FROM Customer WHERE CompanyName LIKE 'Sel%' ORDER BY CompanyName"), 1));
    rs = st.executeQuery("SELECT COUNT(*) AS n FROM Customer WHERE CompanyName LIKE 'Sel%'");
    assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(1));
    assertTrue(rs.next());
    // COUNT comes back as an Integer, matching the INTEGER column type.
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
    // The file is named after SavedSearch with .rsd and is written to Location.
    assertTrue(new File(tmp.getRoot(), "OpenOrders.rsd").isFile());
    rs = st.executeQuery("SELECT * FROM OpenOrders");
    ResultSetMetaData md = rs.getMetaData();
    // The saved search's column names come out lower-cased.
    assertEquals("internalid", md.getColumnName(1));
    assertEquals(Types.INTEGER, md.getColumnType(rs.findColumn("totalrecords"))); // xs:type integer in rsb:info
    assertTrue(rs.next());
    assertEquals("SO-9", rs.getString("tranid"));
    assertEquals("tranid=SO-9,memo=ninth", rows(st.executeQuery("SELECT tranid, memo FROM OpenOrders WHERE memo = 'ninth'")));
  }

  // The rows the driver answers itself: WHERE, functions, ORDER BY, LIMIT and COUNT without NetSuite; the parser's errors.
  @Test
  public void localRowsAreFilteredComputedSortedAndCounted() throws Exception {
    // Only User is given, so only the driver's own tables are reachable.
    Connection conn = JdbcFactory.createConnection(new DbCommand("User=someone"));
    Statement st = conn.createStatement();
    // ORDER BY 1 sorts on the first select item. CONCAT of two constants is still evaluated on
    // every row.
    assertEquals("Name=Version,x=ab;Name=User,x=ab", rows(st.executeQuery(
        "SELECT Name, CONCAT('a', 'b') AS x FROM sys_connection_props WHERE Category = 'Authentication' ORDER BY 1 DESC LIMIT 2")));
    // The lower-case pattern matches "Proxy…", so LIKE ignores case here.
    assertEquals("Name=Proxy Auth Scheme", rows(st.executeQuery("SELECT TOP 1 Name FROM sys_connection_props WHERE Name LIKE 'proxy%' ORDER BY Name")));
    // DISTINCT is applied before the sort and the limit.
    assertEquals("Category=Schema;Category=Proxy", rows(st.executeQuery("SELECT DISTINCT Category FROM sys_connection_props ORDER BY Category DESC LIMIT 2")));
    assertEquals("n=7", rows(st.executeQuery("SELECT COUNT(DISTINCT Category) AS n FROM sys_connection_props")));
    // COUNT over no rows still returns one row.
    assertEquals("n=0", rows(st.executeQuery("SELECT COUNT(*) AS n FROM sys_connection_props WHERE Name = 'none'")));
    // "SELECT * " is 9 characters, so FROM starts at offset 9. An unbound ? is named by its
    // position, @1.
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

  // A table CreateSavedSearchSchema writes into Location is in the metadata with its rsb:info columns;
  // a call's positional arguments are the procedure's inputs in order.
  @Test
  public void schemaFileTablesAreInTheMetadataAndCallsTakeArgumentsByPosition() throws Exception {
    Connection conn = connect();
    Statement st = conn.createStatement();
    st.executeUpdate("INSERT INTO SalesOrder (ExternalId, TranId, Memo) VALUES ('so10', 'SO-10', 'tenth')");
    st.executeQuery("EXEC CreateSavedSearchSchema SavedSearch='OrderList', SavedSearchId='77', SearchType='Transaction'");
    java.sql.DatabaseMetaData md = conn.getMetaData();
    // Column 3 of getTables is TABLE_NAME.
    assertEquals("OrderList", column(md.getTables(null, null, "OrderL%", null), 3));
    // Columns 4, 6 and 17 of getColumns are COLUMN_NAME, TYPE_NAME and ORDINAL_POSITION.
    ResultSet rs = md.getColumns(null, null, "OrderList", null);
    StringBuilder cols = new StringBuilder();
    while (rs.next()) cols.append(rs.getString(4)).append(' ').append(rs.getString(6)).append(' ').append(rs.getInt(17)).append(',');
    assertTrue(cols.toString(), cols.toString().startsWith("internalid VARCHAR 1,") && cols.toString().contains(",tranid VARCHAR ")
        && cols.toString().contains(",totalrecords INTEGER "));
    java.sql.CallableStatement call = conn.prepareCall("{call EnumerationValues(?)}");
    // The one positional argument fills the procedure's first input.
    call.setString(1, "DeletedRecordType");
    assertEquals("currency,customer,customRecord,salesOrder", column(call.executeQuery(), 1));
  }

  // A custom record type added by EXEC ExecuteOperation without field ids gets them, as in NetSuite: its fields are columns.
  @Test
  public void customRecordTypeAddedWithoutFieldIdsListsItsFields() throws Exception {
    // The field has only a label and a type, no id.
    connect().createStatement().executeQuery("EXEC ExecuteOperation operation='addList', body='<record xsi:type=\"setupCustom:CustomRecordType\" xmlns:setupCustom="
        + "\"urn:customization_2013_1.setup.webservices.netsuite.com\"><setupCustom:recordName>Pet</setupCustom:recordName><setupCustom:customFieldList>"
        + "<setupCustom:customField><setupCustom:label>Legs</setupCustom:label><setupCustom:fieldType>_integerNumber</setupCustom:fieldType>"
        + "</setupCustom:customField></setupCustom:customFieldList></record>'");
    assertEquals("Legs", column(connect().getMetaData().getColumns(null, null, "Pet", "Legs"), 4));
  }

  /**
   * The settings are appended to the connection string, so each starts with ';'.
   */
  static Statement statement(String settings) throws SQLException {
    return JdbcFactory.createConnection(new DbCommand(connectionString + settings)).createStatement();
  }

  // Table metadata comes from the cache (memory, the CacheLocation folder's cache.db, the CacheConnection database); a repeated query within QueryCache seconds from memory.
  @Test
  public void metadataAndRepeatedQueriesAreAnsweredFromTheCache() throws Exception {
    String select = "SELECT CompanyName FROM Customer WHERE ExternalId = 'c1'";
    statement("").executeUpdate("INSERT INTO Customer (ExternalId, CompanyName) VALUES ('c1', 'Cached Co')");
    Statement st = statement(";CacheMetadata=true");
    // The first query fills the metadata cache. After the clear, the repeat must send only the
    // search.
    st.executeQuery(select);
    stub.requests.clear();
    assertEquals("CompanyName=Cached Co", rows(st.executeQuery(select)));
    assertEquals("[search]", stub.requests.toString());
    File folder = tmp.newFolder("cache");
    // Here CacheLocation is a folder, and cache.db is created inside it.
    statement(";CacheMetadata=true;CacheLocation=" + folder).executeQuery(select);
    assertTrue(new File(folder, "cache.db").isFile());
    stub.requests.clear();
    // A new connection with the same folder must find the metadata in that file.
    assertEquals("CompanyName=Cached Co", rows(statement(";CacheMetadata=true;CacheLocation=" + folder).executeQuery(select)));
    assertEquals("[search]", stub.requests.toString());
    File file = new File(tmp.getRoot(), "jdbc-cache.db");
    // A JDBC driver class and URL take the place of a folder.
    statement(";CacheMetadata=true;CacheDriver=org.sqlite.JDBC;CacheConnection=jdbc:sqlite:" + file).executeQuery(select);
    assertTrue(file.isFile());
    st = statement(";QueryCache=60");
    // Within QueryCache's 60 seconds the repeat comes from memory, so it sends no request and
    // still keeps its column labels.
    st.executeQuery(select);
    stub.requests.clear();
    ResultSet rs = st.executeQuery(select);
    assertEquals("CompanyName", rs.getMetaData().getColumnLabel(1));
    assertEquals("CompanyName=Cached Co", rows(rs));
    assertEquals("[]", stub.requests.toString());
  }

  // Offline: a SELECT reads the rows and columns AutoCache wrote to the cache database, without NetSuite.
  @Test
  public void offlineSelectReadsWhatAutoCacheWrote() throws Exception {
    // Here CacheLocation names a database file, in a folder of its own, so no other test's rows
    // are in it.
    String cache = ";CacheLocation=" + new File(tmp.newFolder("offline"), "rows.db");
    Statement st = statement(cache + ";AutoCache=true");
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName, Comments) VALUES ('o1', 'Offline B', 'Gold')");
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName) VALUES ('o2', 'Offline A')");
    String select = "SELECT * FROM Customer WHERE CompanyName LIKE 'Offline%' ORDER BY CompanyName";
    String online = rows(st.executeQuery(select));
    assertTrue(online, online.contains("CompanyName=Offline B,") && online.contains("Comments=Gold"));
    stub.requests.clear();
    // A new connection that reads only the cache. The same query must give the same string,
    // including column order and row order.
    st = statement(cache + ";Offline=true");
    assertEquals(online, rows(st.executeQuery(select)));
    // the table list and the columns come from the cache too
    assertEquals("Customer", column(st.getConnection().getMetaData().getTables(null, null, "Customer", null), 3));
    assertEquals("CompanyName", column(st.getConnection().getMetaData().getColumns(null, null, "Customer", "CompanyName"), 4));
    assertEquals("[]", stub.requests.toString());
  }

  // AutoCache: a SELECT's rows replace the cached rows of the same key and leave the others.
  @Test
  public void autoCacheAddsEachSelectsRowsToTheCachedTable() throws Exception {
    String cache = ";CacheLocation=" + new File(tmp.newFolder("merge"), "rows.db");
    Statement st = statement(cache + ";AutoCache=true");
    for (String name : new String[] { "Merge A", "Merge B", "Merge C" })
      st.executeUpdate("INSERT INTO Customer (CompanyName, Comments) VALUES ('" + name + "', 'mrg')");
    // Caches all three rows. The next SELECT replaces only the row with its key.
    st.executeQuery("SELECT * FROM Customer WHERE Comments = 'mrg'");
    st.executeQuery("SELECT * FROM Customer WHERE CompanyName = 'Merge A'");
    st = statement(cache + ";Offline=true");
    assertEquals("CompanyName=Merge B", rows(st.executeQuery("SELECT CompanyName FROM Customer WHERE CompanyName = 'Merge B'")));
    // Three rows remain, because the second SELECT's single row replaced only its own and left B
    // and C.
    assertEquals("3", column(st.executeQuery("SELECT COUNT(*) FROM Customer"), 1));
  }

  // UPDATE and DELETE change exactly the records their WHERE selects and report how many.
  @Test
  public void updateAndDeleteChangeTheRecordsTheirWhereSelects() throws Exception {
    Statement st = connect().createStatement();
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName) VALUES ('u1', 'Borealis Ltd')");
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName) VALUES ('u2', 'Borealis Ltd')");
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName) VALUES ('u3', 'Austral Ltd')");
    String ids = column(st.executeQuery("SELECT InternalId FROM Customer WHERE CompanyName LIKE '%Ltd' ORDER BY ExternalId"), 1);
    String[] id = ids.split(",");
    assertEquals(2, st.executeUpdate("UPDATE Customer SET Phone = '555' WHERE CompanyName = 'Borealis Ltd'"));
    // The id matches but the other condition does not, so nothing changes.
    assertEquals(0, st.executeUpdate("UPDATE Customer SET Phone = '1' WHERE InternalId = '" + id[2] + "' AND CompanyName = 'Wrong Name'"));
    assertEquals(0, st.executeUpdate("DELETE FROM Customer WHERE InternalId = '" + id[2] + "' AND CompanyName = 'Not it'"));
    // Selects u2 and u3 by id, whatever their names.
    assertEquals(2, st.executeUpdate("UPDATE Customer SET Comments = 'picked' WHERE InternalId IN ('" + id[1] + "', '" + id[2] + "')"));
    assertEquals("ExternalId=u1,CompanyName=Borealis Ltd,Phone=555,Comments=null;ExternalId=u2,CompanyName=Borealis Ltd,Phone=555,Comments=picked;"
        + "ExternalId=u3,CompanyName=Austral Ltd,Phone=null,Comments=picked",
        rows(st.executeQuery("SELECT ExternalId, CompanyName, Phone, Comments FROM Customer WHERE CompanyName LIKE '%Ltd' ORDER BY ExternalId")));
    assertEquals(0, st.executeUpdate("DELETE FROM Customer WHERE CompanyName = 'X'"));
    assertEquals(2, st.executeUpdate("DELETE FROM Customer WHERE CompanyName = 'Borealis Ltd'"));
    assertEquals("ExternalId=u3", rows(st.executeQuery("SELECT ExternalId FROM Customer WHERE CompanyName LIKE '%Ltd'")));
  }

  // A child table's line is updated by its InternalId and ListId.
  @Test
  public void childTableLineIsUpdatedByItsKeys() throws Exception {
    // IncludeChildTables exposes the item lines as the SalesOrder_itemList table.
    Statement st = JdbcFactory.createConnection(new DbCommand(connectionString + ";IncludeChildTables=true")).createStatement();
    st.executeUpdate("INSERT INTO SalesOrder (ExternalId, TranId, ItemListAggregate) VALUES ('lines', 'SO-L', '<recNs:item><recNs:item internalId=\"5\"/>"
        + "<recNs:quantity>1</recNs:quantity></recNs:item><recNs:item><recNs:item internalId=\"6\"/><recNs:quantity>2</recNs:quantity></recNs:item>')");
    String id = column(st.executeQuery("SELECT InternalId FROM SalesOrder WHERE ExternalId = 'lines'"), 1);
    // ListId counts lines from 1, so '2' is the second item.
    assertEquals(1, st.executeUpdate("UPDATE SalesOrder_itemList SET ItemList_Quantity = 20 WHERE InternalId = '" + id + "' AND ListId = '2'"));
    assertEquals("ListId=1,ItemList_Quantity=1;ListId=2,ItemList_Quantity=20",
        rows(st.executeQuery("SELECT ListId, ItemList_Quantity FROM SalesOrder_itemList WHERE InternalId = '" + id + "'")));
  }

  // A column the table does not have is refused in an INSERT and an UPDATE as in a SELECT.
  @Test
  public void unknownColumnsAreRefusedInWrites() throws Exception {
    Statement st = connect().createStatement();
    for (String sql : new String[] { "SELECT Nope FROM Customer", "INSERT INTO Customer (Nope, Phone) VALUES ('x', '555')",
        "UPDATE Customer SET Nope = 'x' WHERE InternalId = '1'" }) {
      try {
        st.execute(sql);
        fail(sql + " ran");
      } catch (SQLException e) {
        // The same message for the column in a SELECT list, an INSERT column list and an UPDATE
        // SET.
        assertEquals(sql, "Invalid column name: Nope. Column not found in the table schema.", e.getMessage());
      }
    }
  }

  // getGeneratedKeys gives the InternalId of the record an INSERT added.
  @Test
  public void generatedKeysGiveTheNewInternalId() throws Exception {
    Statement st = connect().createStatement();
    assertEquals(1, st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName) VALUES ('k1', 'Keyed Co')", Statement.RETURN_GENERATED_KEYS));
    ResultSet keys = st.getGeneratedKeys();
    assertTrue(keys.next());
    String id = keys.getString("InternalId");
    assertEquals(column(st.executeQuery("SELECT InternalId FROM Customer WHERE ExternalId = 'k1'"), 1), id);
  }

  // An async INSERT's job id gives the written record through EXEC GetAsyncResult; EXEC GetSavedSearch lists the saved searches.
  @Test
  public void asyncResultsAndSavedSearchesAreReachableByExec() throws Exception {
    Statement st = JdbcFactory.createConnection(new DbCommand(connectionString + ";UseAsyncServices=true")).createStatement();
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName) VALUES ('a1', 'Async Co')");
    ResultSet keys = st.getGeneratedKeys();
    assertTrue(keys.next());
    // With UseAsyncServices the generated-key row carries the job id.
    String job = keys.getString("jobid");
    String id = column(st.executeQuery("SELECT InternalId FROM Customer WHERE ExternalId = 'a1'"), 1);
    ResultSet rs = st.executeQuery("EXEC GetAsyncResult JobId = '" + job + "'");
    assertTrue(rs.next());
    assertEquals(id, rs.getString("baseref_internalid"));
    rs = st.executeQuery("EXEC GetSavedSearch SearchType = 'Transaction'");
    assertTrue(rs.next());
    assertEquals("Open orders", rs.getString("name"));
    assertFalse(rs.next());
  }
}
