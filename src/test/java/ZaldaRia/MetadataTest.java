package ZaldaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.ClassRule;
import org.junit.BeforeClass;
import org.junit.Test;

/** Metadata from the stand-in and its schema files: tables, columns, procedures, custom records and fields, enumerations, the SQLite cache. */
public class MetadataTest {

  /**
   * One StandIn for the whole class, so the records startStub adds are seen by every test.
   */
  @ClassRule
  public static StandIn standIn = new StandIn("admin@example.com");

  private static String connectionString;
  /**
   * The schema version used both in the setup namespace and in the settings newContext builds.
   */
  private static final String V = "2013_1";
  private static final String CUST = "urn:customization_" + V + ".setup.webservices.netsuite.com";

  @BeforeClass
  public static void startStub() throws Exception {
    connectionString = standIn.connectionString();

    // A custom record type with two fields, a transaction body field for sales and an entity field for customers.
    ResultRow add = new ResultRow();
    // Setting "record#" again adds a record rather than replacing one, so the insert returns three
    // rows. includeName and showId turn on the Name and Id columns of the custom table.
    add.set("record#", "<platformMsgs:record xmlns:setupCustom=\"" + CUST + "\" xsi:type=\"setupCustom:CustomRecordType\">"
        + "<setupCustom:recordName>Project Log</setupCustom:recordName><setupCustom:scriptId>customrecord_project_log</setupCustom:scriptId>"
        + "<setupCustom:includeName>true</setupCustom:includeName><setupCustom:showId>true</setupCustom:showId>"
        + "<setupCustom:customFieldList>" + customField("101", "custrecord_hours", "Hours", "_integerNumber")
        + customField("102", "custrecord_done", "Done", "_checkBox") + customField("103", "custrecord_nick", "Nick Name", "_freeFormText")
        + "</setupCustom:customFieldList></platformMsgs:record>");
    // bodySale ties the field to sales transactions, so SalesOrder gets it as Sales_Channel.
    add.set("record#", "<platformMsgs:record xmlns:setupCustom=\"" + CUST + "\" xsi:type=\"setupCustom:TransactionBodyCustomField\">"
        + "<setupCustom:label>Sales Channel</setupCustom:label><setupCustom:scriptId>custbody_channel</setupCustom:scriptId>"
        + "<setupCustom:fieldType>_freeFormText</setupCustom:fieldType><setupCustom:bodySale>true</setupCustom:bodySale>"
        + "<setupCustom:bodyDeposit>true</setupCustom:bodyDeposit></platformMsgs:record>");
    // appliesToCustomer puts Tier among Customer's columns.
    add.set("record#", "<platformMsgs:record xmlns:setupCustom=\"" + CUST + "\" xsi:type=\"setupCustom:EntityCustomField\">"
        + "<setupCustom:label>Tier</setupCustom:label><setupCustom:scriptId>custentity_tier</setupCustom:scriptId>"
        + "<setupCustom:fieldType>_freeFormText</setupCustom:fieldType><setupCustom:appliesToCustomer>true</setupCustom:appliesToCustomer></platformMsgs:record>");
    assertEquals(3, newContext().invoke(new InsertListOperation(), add).length);
  }

  @Test
  public void scriptsGetAConnectionsTableColumnsInTheAdoNetShape() throws Exception {
    ConnectionImpl conn = (ConnectionImpl) JdbcFactory.createConnection(new DbCommand(connectionString));
    final List<ResultRow> rows = new ArrayList<ResultRow>();
    ResultRow inputs = new ResultRow();
    // The operation finds the open connection by its id. Once the connection is closed, the id is
    // refused.
    inputs.set(DbCommand.CONNECTION_KEY, conn.getCommand().getConnectionId());
    inputs.set("query:table", "Customer");
    new GetTableColumns().execute(new OperationContext(new CacheStore(), inputs, new RowListener() {
      public void addRecord(ResultRow row) {
        rows.add(row);
      }
    }));
    List<String> names = new ArrayList<String>();
    for (ResultRow row : rows) names.add(row.getValue("COLUMN_NAME"));
    // Pseudo columns such as SavedSearchId are left out unless listpseudocolumns is set.
    assertTrue(names.toString(), names.contains("InternalId") && !names.contains("SavedSearchId"));
    ResultRow key = rows.get(names.indexOf("InternalId"));
    assertEquals("true", key.getValue("ISKEY"));
    rows.clear();
    inputs.set("listpseudocolumns", "true");
    new GetTableColumns().execute(new OperationContext(new CacheStore(), inputs, new RowListener() {
      public void addRecord(ResultRow row) {
        rows.add(row);
      }
    }));
    // When asked for, pseudo columns come before the table's own columns.
    assertEquals("SavedSearchId", rows.get(0).getValue("COLUMN_NAME"));
    conn.close();
    try {
      // No listener is needed, because the call fails before any row is produced.
      new GetTableColumns().execute(new OperationContext(new CacheStore(), inputs, null));
      fail("a closed connection's id was accepted");
    } catch (ConnectorException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().startsWith("Unable to get table columns."));
    }
  }

  /**
   * One field of a custom record's field list: id and scriptId as attributes, label and type as
   * child elements.
   */
  static String customField(String id, String scriptId, String label, String type) {
    return "<setupCustom:customField internalId=\"" + id + "\" scriptId=\"" + scriptId + "\"><setupCustom:label>" + label
        + "</setupCustom:label><setupCustom:fieldType>" + type + "</setupCustom:fieldType></setupCustom:customField>";
  }

  // A request over the connection's settings, as the driver's command object makes it.
  static OperationContext newContext() throws SQLException {
    CacheStore store = new CacheStore();
    CacheEntry conn = store.getEntry("_connection");
    // Settings are stored under normalized names in the "_connection" entry.
    for (String[] pair : DbCommand.split(connectionString)) conn.set(DbCommand.normalize(pair[0]), pair[1]);
    // The services URL and version are set here because no connection is opened to derive them.
    conn.set("webservicesurl", "https://" + conn.getValue("webservicehost"));
    conn.set("version", V);
    return new OperationContext(store, null, null);
  }

  static ResultRow[] run(CommandInfo op, String... inputs) throws Exception {
    ResultRow params = new ResultRow();
    // Inputs are name, value pairs. A trailing name with no value is ignored.
    for (int i = 0; i + 1 < inputs.length; i += 2) params.set(inputs[i], inputs[i + 1]);
    return newContext().invoke(op, params);
  }

  static ResultRow find(ResultRow[] rows, String column, String value) {
    // Matches ignoring case and returns the first hit, or null if none.
    for (ResultRow r : rows) if (value.equalsIgnoreCase(r.get(column))) return r;
    return null;
  }

  static List<String> column(ResultSet rs, String name) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rs.next()) values.add(rs.getString(name));
    return values;
  }

  // Behind the licence check, as Driver.connect continues after it; child tables listed.
  static Connection connect() throws SQLException {
    // IncludeChildTables=true lists sublists such as Customer_addressbookList as tables of their
    // own.
    return JdbcFactory.createConnection(new DbCommand(connectionString + ";IncludeChildTables=true"));
  }

  static List<String> rows(Connection c, String sql, String name) throws SQLException {
    return column(c.createStatement().executeQuery(sql), name);
  }

  @Test
  public void tablesAreTheSchemaRecordsTheirSublistsAndTheCustomRecords() throws Exception {
    Connection c = connect();
    try {
      DatabaseMetaData md = c.getMetaData();
      // Sorted by name, each sublist right after its parent. The custom record's spaces become
      // '_'.
      assertEquals("[Currency, Customer, Customer_addressbookList, Project_Log, SalesOrder, SalesOrder_itemList]",
          column(md.getTables(null, null, null, null), "TABLE_NAME").toString());
      assertEquals("[Customer, Customer_addressbookList]", column(md.getTables(null, null, "Cust%", null), "TABLE_NAME").toString());
      // a script's table listing marks each row a table
      final List<ResultRow> listed = new ArrayList<ResultRow>();
      ResultRow inputs = new ResultRow();
      // listTables takes the connection string itself, not an open connection's id.
      inputs.set("connection", connectionString);
      MetadataLister.listTables(new ExecutionContext(), new OperationContext(new CacheStore(), inputs, new RowListener() {
        public void addRecord(ResultRow row) {
          listed.add(row);
        }
      }), null);
      assertEquals("Currency", listed.get(0).getValue("table"));
      assertEquals("table", listed.get(0).getValue("type"));
    } finally {
      c.close();
    }
  }

  @Test
  public void columnsHaveTheSchemaTypesAndAnUnknownTableHasNone() throws Exception {
    Connection c = connect();
    try {
      DatabaseMetaData md = c.getMetaData();
      ResultSet cols = md.getColumns(null, null, "Customer", null);
      StringBuilder sb = new StringBuilder();
      while (cols.next())
        sb.append(cols.getString("COLUMN_NAME")).append(' ').append(cols.getString("TYPE_NAME")).append(' ').append(cols.getString("IS_NULLABLE")).append(',');
      String all = sb.toString();
      // InternalId is listed first and is not nullable.
      assertTrue(all, all.startsWith("InternalId VARCHAR NO,"));
      for (String col : new String[] { "CompanyName VARCHAR NO", "Balance DOUBLE YES", "DateCreated TIMESTAMP YES", "IsInactive BOOLEAN YES",
          "SalesRep_InternalId VARCHAR YES", "Tier VARCHAR YES" })
        assertTrue(col + " in " + all, all.contains("," + col + ","));
      // Column names take % patterns as tables do. A sublist's columns carry the list's name as a
      // prefix.
      assertEquals("[ListId]", column(md.getColumns(null, null, "Customer_addressbookList", "List%"), "COLUMN_NAME").toString());
      assertEquals("[AddressbookList_City]", column(md.getColumns(null, null, "Customer_addressbookList", "%City"), "COLUMN_NAME").toString());
      assertEquals("[Hours]", column(md.getColumns(null, null, "Project_Log", "Hours"), "COLUMN_NAME").toString());
      // An unknown table gives an empty result, not an error.
      assertEquals("[]", column(md.getColumns(null, null, "NoSuchTable", null), "COLUMN_NAME").toString());
    } finally {
      c.close();
    }
  }

  @Test
  public void proceduresAreTheRegisteredOperations() throws Exception {
    Connection c = connect();
    try {
      // Procedure names are upper-cased.
      List<String> procedures = column(c.getMetaData().getProcedures(null, null, "GET%"), "PROCEDURE_NAME");
      assertTrue(procedures.toString(), procedures.contains("GETCUSTOMFIELDINFORMATION") && procedures.contains("GETCUSTOMRECORDINFORMATION"));
      assertEquals("[ENUMERATIONVALUES]", column(c.getMetaData().getProcedures(null, null, "ENUM%"), "PROCEDURE_NAME").toString());
    } finally {
      c.close();
    }
  }

  // The operations' rsb:info, written with unquoted values and apostrophes in values, gives their inputs.
  @Test
  public void proceduresListTheInputsTheirInfoDeclares() throws Exception {
    Connection c = connect();
    try {
      DatabaseMetaData md = c.getMetaData();
      List<String> inputs = column(md.getProcedureColumns(null, null, "EXECUTEOPERATION", null), "COLUMN_NAME");
      assertTrue(inputs.toString(), inputs.containsAll(java.util.Arrays.asList("operation", "body", "resultpath")));
      assertEquals("[jobid]", column(md.getProcedureColumns(null, null, "GETASYNCRESULT", "jobid"), "COLUMN_NAME").toString());
      assertEquals("[searchtype]", column(md.getProcedureColumns(null, null, "GETSAVEDSEARCH", "searchtype"), "COLUMN_NAME").toString());
    } finally {
      c.close();
    }
  }

  @Test
  public void schemasAreFilteredByCatalogAndPattern() throws Exception {
    Connection c = connect();
    try {
      DatabaseMetaData md = c.getMetaData();
      assertEquals("[NetSuite]", column(md.getSchemas(null, null), "TABLE_SCHEM").toString());
      assertEquals("[NetSuite]", column(md.getSchemas("NetSuite", "Net%"), "TABLE_SCHEM").toString());
      // Only the schema NetSuite exists, so a pattern it does not match gives no rows.
      assertFalse(md.getSchemas(null, "X%").next());
    } finally {
      c.close();
    }
  }

  @Test
  public void customRecordTypesAndCustomFieldsAreDescribed() throws Exception {
    Connection c = connect();
    try {
      // startStub added only one custom record type.
      ResultSet types = c.createStatement().executeQuery("EXEC GetCustomRecordInformation");
      assertTrue(types.next());
      assertEquals("Project Log", types.getString("Name"));
      assertEquals("customrecord_project_log", types.getString("scriptid"));
      assertEquals("true", types.getString("showId"));
      assertFalse(types.next());

      ResultSet fields = c.createStatement().executeQuery("EXEC GetCustomFieldInformation");
      // Only the entity and transaction body fields are listed, entity first. The custom record's
      // own fields are not among them.
      assertTrue(fields.next());
      assertEquals("Tier", fields.getString("Label"));
      assertEquals("entityCustomField", fields.getString("CustomFieldType"));
      assertTrue(fields.next());
      assertEquals("Sales Channel", fields.getString("Label"));
      assertEquals("transactionBodyCustomField", fields.getString("CustomFieldType"));
      assertEquals("_freeFormText", fields.getString("FieldType"));
      assertEquals("true", fields.getString("BodySale"));
      assertEquals("true", fields.getString("BodyDeposit"));
      assertFalse(fields.next());
    } finally {
      c.close();
    }
  }

  @Test
  public void enumerationValuesComeFromTheSchemas() throws Exception {
    Connection c = connect();
    try {
      assertEquals("[currency, customer, customRecord, salesOrder]", rows(c, "EXEC EnumerationValues type='DeletedRecordType'", "value").toString());
      // a simple type declared after a complex type in the same schema file
      assertEquals("[_default, _hTML, _pDF]", rows(c, "EXEC EnumerationValues type='EmailPreference'", "value").toString());
    } finally {
      c.close();
    }
  }

  @Test
  public void theScriptCacheIsSavedToAndLoadedFromSqlite() throws Exception {
    File dir = java.nio.file.Files.createTempDirectory("meta-cache").toFile();
    CacheStore store = new CacheStore();
    Vector<CacheEntry> entries = new Vector<CacheEntry>();
    CacheEntry meta = new CacheEntry();
    meta.set("source", "netsuite");
    meta.declareNamespace("netsuite", "http://example.com/ns/netsuite");
    entries.add(meta);
    for (int i = 1; i <= 3; i++) {
      CacheEntry item = new CacheEntry();
      item.set("netsuite:id", String.valueOf(i));
      item.set("netsuite:name", "row " + i);
      item.declareNamespace("netsuite", "http://example.com/ns/netsuite");
      entries.add(item);
    }
    // saved on a host east of GMT with German day names: the cached date is still GMT's
    java.util.TimeZone zone = java.util.TimeZone.getDefault();
    java.util.Locale locale = java.util.Locale.getDefault();
    // The host's zone and locale are changed only for the save. The date must still be written in
    // GMT with English names, or the US-locale parse below fails.
    java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
    java.util.Locale.setDefault(java.util.Locale.GERMANY);
    try {
      // Entry 0 is saved as the meta entry and the rest as items, as getMeta and getItems show
      // after loading.
      CacheLoader.saveCache(store, entries, dir.getPath(), null);
    } finally {
      java.util.TimeZone.setDefault(zone);
      java.util.Locale.setDefault(locale);
    }
    assertTrue(new File(dir, "cache.db").exists());

    CacheStore loaded = new CacheStore();
    CacheLoader.loadCache(loaded, dir.getPath(), null);
    assertEquals("netsuite", loaded.getMeta().getValue("source"));
    long cached = new java.text.SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", java.util.Locale.US).parse(loaded.getMeta().getValue("rsb:cached_date")).getTime();
    // Must be within five minutes (300000 ms) of now, which fails if the save had used the Tokyo
    // clock.
    assertTrue(loaded.getMeta().getValue("rsb:cached_date"), Math.abs(System.currentTimeMillis() - cached) < 300000);
    assertEquals("http://example.com/ns/netsuite", loaded.getMeta().getNamespace("netsuite"));
    Vector<CacheEntry> items = loaded.getItems();
    assertEquals(3, items.size());
    for (int i = 1; i <= 3; i++) {
      assertEquals(String.valueOf(i), items.get(i - 1).getValue("netsuite:id"));
      assertEquals("row " + i, items.get(i - 1).getValue("netsuite:name"));
    }
    assertEquals("http://example.com/ns/netsuite", items.get(0).getNamespace("netsuite"));
    // The file goes before the directory, which must be empty to be deleted.
    new File(dir, "cache.db").delete();
    dir.delete();
  }

  @Test
  public void tableListingRules() throws Exception {
    ResultRow[] tables = run(new NetSuiteTableLister());
    // Customer is searched with its advanced search and offers the salesRep join.
    assertEquals("CustomerSearchAdvanced", find(tables, "tablename", "Customer").get("searchname"));
    assertEquals("salesRepJoin", find(tables, "tablename", "Customer").get("joincolumnnames"));
    assertEquals("addressbookList", find(tables, "tablename", "Customer_addressbookList").get("listname"));
    // a transaction without its own search uses the transaction search, a get-all type getAll
    assertEquals("TransactionSearchAdvanced", find(tables, "tablename", "SalesOrder").get("searchname"));
    assertEquals("_salesOrder", find(tables, "tablename", "SalesOrder").get("searchtype"));
    assertEquals("GetAll", find(tables, "tablename", "Currency").get("searchname"));
    // no table for the abstract custom record or for the custom field lists
    assertEquals(null, find(tables, "tablename", "CustomRecord"));
    assertEquals(null, find(tables, "tablename", "Customer_customFieldList"));
    ResultRow custom = find(tables, "tablename", "Project_Log");
    assertEquals("true", custom.get("iscustomtable"));
    assertEquals("customrecord_project_log", custom.get("scriptid"));
    assertEquals("CustomRecordSearchAdvanced", custom.get("searchname"));
    // A custom record table joins through its owner.
    assertEquals("ownerJoin", custom.get("joincolumnnames"));
  }

  @Test
  public void columnRulesForRecordsTransactionsAndCustomRecords() throws Exception {
    ResultRow[] cols = run(new ListColumnsCommand(), "tablename", "Customer");
    // criteriatype types a column as a search filter, selecttype as a returned column.
    assertEquals("SearchStringField", find(cols, "columnname", "CompanyName").get("criteriatype"));
    assertEquals("SearchColumnStringField", find(cols, "columnname", "CompanyName").get("selecttype"));
    // The dotted path into the record behind a flattened reference column.
    assertEquals("salesRep.internalId", find(cols, "columnname", "SalesRep_InternalId").get("internalcolumnname"));
    // An enumeration's values as one comma-separated string.
    assertEquals("_default, _hTML, _pDF", find(cols, "columnname", "EmailPreference").get("values"));
    assertEquals("aggregate", find(cols, "columnname", "AddressbookListAggregate").get("internaltype"));
    // an attribute's nullability is its own, not that of the element at the same position (companyName)
    assertEquals("true", find(cols, "columnname", "ExternalId").get("isnullable"));
    assertEquals("SearchStringCustomField", find(cols, "columnname", "Tier").get("criteriatype"));
    assertEquals("true", find(cols, "columnname", "Tier").get("iscustom"));

    // a transaction's columns get the transaction search's criteria and the body fields of its kind (sales)
    cols = run(new ListColumnsCommand(), "tablename", "SalesOrder");
    assertEquals("SearchStringField", find(cols, "columnname", "TranId").get("criteriatype"));
    assertEquals("tranId", find(cols, "columnname", "TranId").get("criteriacolumnname"));
    assertNotNull("the body field of sales transactions", find(cols, "columnname", "Sales_Channel"));

    // a custom record's columns: the standard ones its type turns on, and its fields by their types
    cols = run(new ListColumnsCommand(), "tablename", "Project_Log");
    assertNotNull(find(cols, "columnname", "Name"));
    // An integer custom field and the Id map to long, a checkbox to boolean.
    assertEquals("long", find(cols, "columnname", "Id").get("DataType"));
    assertEquals("long", find(cols, "columnname", "Hours").get("DataType"));
    assertEquals("custrecord_hours", find(cols, "columnname", "Hours").get("scriptid"));
    assertEquals("boolean", find(cols, "columnname", "Done").get("DataType"));
  }

  @Test
  public void databaseMetaDataAnswersInJdbcsColumnsOrderAndPatterns() throws Exception {
    Connection c = connect();
    try {
      DatabaseMetaData md = c.getMetaData();
      ResultSet rs = md.getTables(null, null, "Cust%", new String[] { "TABLE" });
      assertTrue(rs.next());
      assertEquals("Customer TABLE", rs.getString(3) + " " + rs.getString(4));
      // Ten columns, as JDBC defines getTables.
      assertEquals(10, rs.getMetaData().getColumnCount());
      assertFalse(md.getTables(null, null, null, new String[] { "VIEW" }).next());
      assertEquals("[TABLE]", column(md.getTableTypes(), "TABLE_TYPE").toString());
      // every table's columns, by table then position; JDBC's positions and number types
      StringBuilder all = new StringBuilder();
      rs = md.getColumns(null, null, null, null);
      // Twenty-four columns, as JDBC defines getColumns.
      assertEquals(24, rs.getMetaData().getColumnCount());
      while (rs.next())
        all.append(rs.getString(3)).append('.').append(rs.getString(4)).append(' ').append(rs.getInt(5)).append(' ').append(rs.getInt(7))
            .append(' ').append(rs.getInt(11)).append(' ').append(rs.getInt(17)).append(' ').append(rs.getString(18)).append(',');
      String cols = all.toString();
      // Each entry is DATA_TYPE, COLUMN_SIZE, NULLABLE, ORDINAL_POSITION, IS_NULLABLE. For
      // example, Balance is 8 (DOUBLE), size 15, nullable 1, position 2. Hours is -5 (BIGINT),
      // size 19.
      assertTrue(cols, cols.startsWith("Currency.InternalId 12 250 0 1 NO,") && cols.contains(",Customer.InternalId 12 250 0 1 NO,")
          && cols.contains(",Customer.Balance 8 15 1 2 YES,") && cols.contains(",Project_Log.Hours -5 19 1 4 YES,")
          && cols.indexOf(",Customer.") < cols.indexOf(",Customer_addressbookList.") && cols.indexOf(",SalesOrder.") < cols.indexOf(",SalesOrder_itemList."));
      assertEquals("[Currency]", new java.util.TreeSet<String>(column(md.getColumns(null, null, "Cur%", null), "TABLE_NAME")).toString());
      // "\\_" matches a literal underscore rather than any one character.
      assertEquals("[Customer_addressbookList]", column(md.getColumns(null, null, "Customer\\_address%", "ListId"), "TABLE_NAME").toString());
      // An empty catalog string matches no catalog at all, unlike null.
      assertFalse(md.getColumns("", null, null, null).next());
      rs = md.getPrimaryKeys(null, null, "Customer");
      assertTrue(rs.next());
      assertEquals("Customer InternalId 1", rs.getString(3) + " " + rs.getString(4) + " " + rs.getShort(5));
      assertFalse(rs.next());
      // procedures and their inputs, as their rsb:info describes them
      rs = md.getProcedures(null, null, "ENUM%");
      assertTrue(rs.next());
      assertEquals("ENUMERATIONVALUES", rs.getString(3));
      assertEquals("Lists the values of an enumeration in the NetSuite schemas.", rs.getString(7));
      assertEquals(DatabaseMetaData.procedureReturnsResult, rs.getShort(8));
      rs = md.getProcedureColumns(null, null, "ENUMERATIONVALUES", null);
      assertTrue(rs.next());
      // The input comes first: In, no nulls, position 1. The result column follows.
      assertEquals("type " + DatabaseMetaData.procedureColumnIn + " " + DatabaseMetaData.procedureNoNulls + " 1",
          rs.getString(4) + " " + rs.getShort(5) + " " + rs.getShort(12) + " " + rs.getInt(18));
      assertTrue(rs.next());
      assertEquals("value " + DatabaseMetaData.procedureColumnResult, rs.getString(4) + " " + rs.getShort(5));
      assertEquals("[SavedSearch, SavedSearchId, SavedSearchDescription]",
          column(md.getProcedureColumns(null, null, "CREATESAVEDSEARCHSCHEMA", "Saved%"), "COLUMN_NAME").toString());
    } finally {
      c.close();
    }
  }

  @Test
  public void hiddenTablesAndColumnsAreLeftOutAndPseudoColumnsListedWhenAsked() throws Exception {
    // Sublist tables and their columns disappear. List mode keeps the aggregate column, and pseudo
    // columns come last, in this order.
    Connection c = JdbcFactory.createConnection(new DbCommand(connectionString + ";IncludeChildTables=false;AggregateColumnMode=List;PseudoColumns=true"));
    try {
      DatabaseMetaData md = c.getMetaData();
      assertEquals("[Currency, Customer, Project_Log, SalesOrder]", column(md.getTables(null, null, null, null), "TABLE_NAME").toString());
      assertFalse(md.getColumns(null, null, "Customer_addressbookList", null).next());
      List<String> cols = column(md.getColumns(null, null, "Customer", null), "COLUMN_NAME");
      assertTrue(cols.toString(), cols.contains("AddressbookListAggregate")
          && cols.subList(cols.size() - 2, cols.size()).toString().equals("[SavedSearchId, PushExactNetSuiteAggregates]"));
    } finally {
      c.close();
    }
    // Ignore mode drops the aggregate column, and PseudoColumns=false drops SavedSearchId.
    c = JdbcFactory.createConnection(new DbCommand(connectionString + ";AggregateColumnMode=Ignore;PseudoColumns=false"));
    try {
      List<String> cols = column(c.getMetaData().getColumns(null, null, "Customer", null), "COLUMN_NAME");
      assertTrue(cols.toString(), !cols.contains("AddressbookListAggregate") && !cols.contains("SavedSearchId"));
    } finally {
      c.close();
    }
  }

  // A custom field written by INSERT reads back: an entity field of Customer, and a field of a custom record table.
  @Test
  public void customFieldsWrittenByInsertReadBack() throws Exception {
    // Pins the version so the insert uses the same schema as the custom fields added in startStub.
    Connection c = JdbcFactory.createConnection(new DbCommand(connectionString + ";Version=" + V));
    try {
      c.createStatement().executeUpdate("INSERT INTO Customer (CompanyName, Tier) VALUES ('Tiered Co', 'gold')");
      assertEquals("[gold]", rows(c, "SELECT Tier FROM Customer WHERE CompanyName = 'Tiered Co'", "Tier").toString());
      c.createStatement().executeUpdate("INSERT INTO Project_Log (Name, Hours) VALUES ('first log', 12)");
      assertEquals("[12]", rows(c, "SELECT Hours FROM Project_Log WHERE Name = 'first log'", "Hours").toString());
    } finally {
      c.close();
    }
  }

  // A custom field whose label has a space reads back under the name getColumns lists.
  @Test
  public void aCustomFieldWithASpaceInItsLabelReadsBack() throws Exception {
    Connection c = connect();
    try {
      // Brackets quote the name with a space, and it reads back under "Nick Name" with the space
      // kept.
      c.createStatement().executeUpdate("INSERT INTO Project_Log (Name, [Nick Name]) VALUES ('named log', 'kitty')");
      assertEquals("[kitty]", rows(c, "SELECT [Nick Name] FROM Project_Log WHERE Name = 'named log'", "Nick Name").toString());
    } finally {
      c.close();
    }
  }
}
