package ZaldaRia;

import netsuitestub.NetSuiteStub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import org.junit.ClassRule;
import org.junit.BeforeClass;
import org.junit.Test;

/** NetSuite data operations (search, paging, getList, getAll, list writes, async, getDeleted, saved searches, customizations) against the stand-in. */
public class NetSuiteDataTest {

  /**
   * One server for the whole class: records written by any test stay for the later ones. Each test
   * therefore writes under its own names or comments (Beta, Kappa, Lambda, Mu, Nu, Xi, Jay/Kay),
   * so the order the tests run in never changes what they read.
   */
  @ClassRule
  public static StandIn standIn = new StandIn("admin@example.com");

  private static NetSuiteStub stub;
  private static String baseUrl;
  private static String certFile;
  /**
   * The version string goes into every namespace below and into the driver's endpoint. It must be
   * a version the stub serves.
   */
  private static final String V = "2013_1";
  private static final String REL = "urn:relationships_" + V + ".lists.webservices.netsuite.com";
  private static final String SALES = "urn:sales_" + V + ".transactions.webservices.netsuite.com";
  private static final String ACCT = "urn:accounting_" + V + ".lists.webservices.netsuite.com";
  private static final String CUSTOM = "urn:customization_" + V + ".setup.webservices.netsuite.com";

  @BeforeClass
  public static void startStub() throws Exception {
    stub = standIn.stub;
    // Saved search 77 must exist before any test lists or runs it. Its columns include
    // customFieldList, which the schema sample reads.
    stub.addSavedSearch("Transaction", "77", "customsearch_open_orders", "Open orders", new String[] { "internalId", "tranId", "memo", "customFieldList" });
    certFile = standIn.certFile;
    baseUrl = standIn.baseUrl;

    // Records every test may read: 25 customers, 12 sales orders, 2 currencies and 2 custom record types (one inactive).
    OperationContext ctx = newContext();
    ResultRow add = new ResultRow();
    // Customers cust1..cust25 named "Acme 1".."Acme 25". Even numbers have comments Gold, odd ones
    // Silver.
    for (int i = 1; i <= 25; i++) add.set("record#", customer("cust" + i, "Acme " + i, i % 2 == 0 ? "Gold" : "Silver"));
    assertEquals(25, ctx.invoke(new InsertListOperation(), add).length);
    add = new ResultRow();
    for (int i = 1; i <= 12; i++) {
      // Sales order i has two lines: item 5 with quantity i, then item 6 with quantity 100 + i.
      // SO-1's second line is therefore 101, and only SO-11 has a line of quantity 11.
      add.set("record#", "<platformMsgs:record xmlns:tranSales=\"" + SALES + "\" xsi:type=\"tranSales:SalesOrder\" externalId=\"so" + i
          + "\"><tranSales:tranId>SO-" + i + "</tranSales:tranId><tranSales:memo>order " + i + "</tranSales:memo><tranSales:itemList>"
          + "<tranSales:item><tranSales:item internalId=\"5\"/><tranSales:quantity>" + i + "</tranSales:quantity></tranSales:item>"
          + "<tranSales:item><tranSales:item internalId=\"6\"/><tranSales:quantity>" + (100 + i) + "</tranSales:quantity></tranSales:item>"
          + "</tranSales:itemList>" + customFields(i) + "</platformMsgs:record>");
    }
    assertEquals(12, ctx.invoke(new InsertListOperation(), add).length);
    add = new ResultRow();
    add.set("record#", "<platformMsgs:record xmlns:listAcct=\"" + ACCT + "\" xsi:type=\"listAcct:Currency\"><listAcct:name>Euro</listAcct:name><listAcct:symbol>EUR</listAcct:symbol></platformMsgs:record>");
    add.set("record#", "<platformMsgs:record xmlns:listAcct=\"" + ACCT + "\" xsi:type=\"listAcct:Currency\"><listAcct:name>Yen</listAcct:name><listAcct:symbol>JPY</listAcct:symbol></platformMsgs:record>");
    add.set("record#", "<platformMsgs:record xmlns:setupCustom=\"" + CUSTOM + "\" xsi:type=\"setupCustom:CustomRecordType\"><setupCustom:scriptId>customrecord_pet</setupCustom:scriptId><setupCustom:recordName>Pet</setupCustom:recordName><setupCustom:label>Pet</setupCustom:label></platformMsgs:record>");
    add.set("record#", "<platformMsgs:record xmlns:setupCustom=\"" + CUSTOM + "\" xsi:type=\"setupCustom:CustomRecordType\"><setupCustom:scriptId>customrecord_old</setupCustom:scriptId><setupCustom:label>Old</setupCustom:label><setupCustom:isInactive>true</setupCustom:isInactive></platformMsgs:record>");
    assertEquals(4, ctx.invoke(new InsertListOperation(), add).length);
  }

  static OperationContext newContext() {
    CacheStore store = new CacheStore();
    CacheEntry conn = store.getEntry("_connection");
    conn.set("webservicesurl", baseUrl);
    conn.set("webservicehost", baseUrl.substring("https://".length()));
    conn.set("version", V);
    conn.set("user", "admin@example.com");
    conn.set("password", "secret");
    conn.set("accountid", "TSTDRV1");
    conn.set("sslcert", certFile);
    conn.set("timeout", "10");
    return new OperationContext(store, null, null);
  }

  // SO-1 has custbody_qty=5; SO-2 custbody_note=hello then custbody_qty=7; SO-11 custbody_late.
  static String customFields(int order) {
    // The qty field is built for every order but only used for orders 1 and 2. Order 1 gets 5,
    // order 2 gets 7.
    String qty = "<platformCore:customField scriptId=\"custbody_qty\" xsi:type=\"platformCore:LongCustomFieldRef\"><platformCore:value>" + (order == 1 ? 5 : 7) + "</platformCore:value></platformCore:customField>";
    if (order == 1) return "<tranSales:customFieldList>" + qty + "</tranSales:customFieldList>";
    if (order == 2) return "<tranSales:customFieldList><platformCore:customField scriptId=\"custbody_note\" xsi:type=\"platformCore:StringCustomFieldRef\"><platformCore:value>hello</platformCore:value></platformCore:customField>" + qty + "</tranSales:customFieldList>";
    if (order == 11) return "<tranSales:customFieldList><platformCore:customField scriptId=\"custbody_late\" xsi:type=\"platformCore:StringCustomFieldRef\"><platformCore:value>late</platformCore:value></platformCore:customField></tranSales:customFieldList>";
    // Orders other than 1, 2 and 11 have no custom fields at all.
    return "";
  }

  static String customer(String externalId, String companyName, String category) {
    return "<platformMsgs:record xmlns:listRel=\"" + REL + "\" xsi:type=\"listRel:Customer\" externalId=\"" + externalId + "\"><listRel:companyName>"
        + companyName + "</listRel:companyName><listRel:comments>" + category + "</listRel:comments></platformMsgs:record>";
  }

  static String customerSearch(String criteria) {
    return "<search xmlns=\"urn:messages_" + V + ".platform.webservices.netsuite.com\"><searchRecord xmlns:platformSearch=\"" + REL
        + "\" xsi:type=\"platformSearch:CustomerSearchAdvanced\"><platformSearch:criteria><platformSearch:basic>" + criteria
        + "</platformSearch:basic></platformSearch:criteria></searchRecord></search>";
  }

  static String startsWith(String field, String value) {
    return "<platformCommon:" + field + " platformCommon:operator=\"startsWith\"><platformCore:searchValue>" + value + "</platformCore:searchValue></platformCommon:" + field + ">";
  }

  // The rows' values of a column, in order.
  static String values(ResultRow[] rows, String column) {
    StringBuilder sb = new StringBuilder();
    // Comma-joined in row order. A null value appears as "null".
    for (ResultRow r : rows) sb.append(sb.length() == 0 ? "" : ",").append(r.get(column));
    return sb.toString();
  }

  @Test
  public void searchWithCriteriaPagesOnWithSearchMoreWithId() throws Exception {
    OperationContext ctx = newContext();
    ResultRow params = new ResultRow();
    params.set("query", customerSearch(startsWith("companyName", "Acme 1")));
    params.set("pagesize", "10");
    ResultRow[] first = ctx.invoke(new SearchOperation(), params);
    assertEquals(10, first.length);
    // "Acme 1" prefixes 11 customers, Acme 1 and Acme 10..19, in the order they were added. A page
    // size of 10 leaves only Acme 19 for page 2.
    assertEquals("Acme 1,Acme 10,Acme 11,Acme 12,Acme 13,Acme 14,Acme 15,Acme 16,Acme 17,Acme 18", values(first, "companyname"));
    assertEquals("11", first[0].get("totalrecords"));
    String searchId = first[9].get("searchid");
    // The last row of a page carries the index of the page to ask for next.
    assertEquals("2", first[9].get("pageindex"));

    ResultRow more = new ResultRow();
    more.set("searchid", searchId);
    more.set("pageindex", "2");
    more.set("pagesize", "10");
    ResultRow[] second = ctx.invoke(new SearchMoreWithId(), more);
    assertEquals(1, second.length);
    assertEquals("Acme 19", second[0].get("companyname"));
    // The last page carries no next index.
    assertNull("no page after the last one", second[0].get("pageindex"));
  }

  static String salesOrderSearch() {
    return "<search xmlns=\"urn:messages_" + V + ".platform.webservices.netsuite.com\"><searchRecord xmlns:platformSearch=\"" + SALES
        + "\" xsi:type=\"platformSearch:TransactionSearchAdvanced\"><platformSearch:criteria><platformSearch:basic><platformCommon:type platformCommon:operator=\"anyOf\">"
        + "<platformCore:searchValue>_salesOrder</platformCore:searchValue></platformCommon:type></platformSearch:basic></platformSearch:criteria></searchRecord></search>";
  }

  // The internal id of the customer with that company name.
  static String customerId(OperationContext ctx, String companyName) throws Exception {
    ResultRow params = new ResultRow();
    params.set("query", customerSearch("<platformCommon:companyName platformCommon:operator=\"is\"><platformCore:searchValue>" + companyName + "</platformCore:searchValue></platformCommon:companyName>"));
    ResultRow[] rows = ctx.invoke(new SearchOperation(), params);
    assertEquals(1, rows.length);
    return rows[0].get("record_internalid");
  }

  @Test
  public void pagesAfterTheFirstKeepTheLinesWhenBodyFieldsOnlyIsOff() throws Exception {
    OperationContext ctx = newContext();
    ResultRow params = new ResultRow();
    params.set("query", salesOrderSearch());
    params.set("pagesize", "10");
    params.set("bodyfieldsonly", "false");
    ResultRow[] first = ctx.invoke(new SearchOperation(), params);
    assertEquals(10, first.length);
    assertEquals("SO-1", first[0].get("tranid"));
    // bodyfieldsonly=false brings the item lines as multi-valued columns, one value per line in
    // order.
    assertEquals(2, first[0].getValueCount("itemlist_item_quantity"));
    assertEquals("101", first[0].getValueAt("itemlist_item_quantity", 1));

    ResultRow more = new ResultRow();
    more.set("searchid", first[9].get("searchid"));
    more.set("pageindex", first[9].get("pageindex"));
    more.set("pagesize", "10");
    more.set("bodyfieldsonly", "false");
    ResultRow[] second = ctx.invoke(new SearchMoreWithId(), more);
    assertEquals("SO-11,SO-12", values(second, "tranid"));
    // The lines must come back on later pages too, not only on the first.
    assertEquals("lines on page 2", 2, second[1].getValueCount("itemlist_item_quantity"));
    assertEquals("6", second[1].getValueAt("itemlist_item_item_internalid", 1));

    // Body fields only (the default): no lines on either page.
    more.remove("bodyfieldsonly");
    assertEquals(0, ctx.invoke(new SearchMoreWithId(), more)[0].getValueCount("itemlist_item_quantity"));
  }

  @Test
  public void getListByInternalIdAndGetAll() throws Exception {
    OperationContext ctx = newContext();
    String id = customerId(ctx, "Acme 3");
    ResultRow params = new ResultRow();
    params.set("basereftype", "RecordRef");
    params.set("type", "customer");
    params.set("internalid", id);
    ResultRow[] rows = ctx.invoke(new CustomRecordSearch(), params);
    assertEquals(1, rows.length);
    assertEquals("Acme 3", rows[0].get("companyname"));
    assertEquals(id, rows[0].get("record_internalid"));

    params = new ResultRow();
    params.set("recordtype", "currency");
    rows = ctx.invoke(new GetAllOperation(), params);
    // Currencies come back in the order they were added. totalrecords counts all of them.
    assertEquals("Euro,Yen", values(rows, "name"));
    assertEquals("2", rows[1].get("totalrecords"));
  }

  @Test
  public void updateUpsertAndDeleteListsChangeTheRecords() throws Exception {
    OperationContext ctx = newContext();
    String id = customerId(ctx, "Acme 7");
    ResultRow params = new ResultRow();
    params.set("record#", "<platformMsgs:record xmlns:listRel=\"" + REL + "\" xsi:type=\"listRel:Customer\" internalId=\"" + id + "\"><listRel:comments>Platinum</listRel:comments></platformMsgs:record>");
    ResultRow[] rows = ctx.invoke(new UpdateListOperation(), params);
    assertEquals(id, rows[0].get("baseref_internalid"));
    ResultRow search = new ResultRow();
    search.set("query", customerSearch(startsWith("comments", "Platinum")));
    assertEquals("Acme 7", values(ctx.invoke(new SearchOperation(), search), "companyname"));

    // upsert: cust8 exists (updated), cust900 does not (added)
    params = new ResultRow();
    params.set("record#", customer("cust8", "Acme Eight", "Gold"));
    params.set("record#", customer("cust900", "Acme 900", "Gold"));
    rows = ctx.invoke(new UpsertListOperation(), params);
    // Upsert matches on externalId: cust8 keeps its record under the new name, and cust900 is new.
    assertEquals(customerId(ctx, "Acme Eight"), rows[0].get("baseref_internalid"));
    assertEquals(customerId(ctx, "Acme 900"), rows[1].get("baseref_internalid"));

    // an update of a record that does not exist: the error is thrown, or pushed as a row with pusherrors
    params = new ResultRow();
    params.set("record#", "<platformMsgs:record xmlns:listRel=\"" + REL + "\" xsi:type=\"listRel:Customer\" internalId=\"999999\"><listRel:comments>x</listRel:comments></platformMsgs:record>");
    try {
      ctx.invoke(new UpdateListOperation(), params);
      fail("updated a record that does not exist");
    } catch (ConnectorException ex) {
      assertEquals("That record does not exist.", ex.getMessage());
    }
    // The same bad update with pusherrors set gives the error as a row instead of an exception.
    params.set("pusherrors", "true");
    rows = ctx.invoke(new UpdateListOperation(), params);
    assertEquals("That record does not exist.", rows[0].get("errormessage"));

    // delete, then getDeleted lists it
    String gone = customerId(ctx, "Acme 900");
    params = new ResultRow();
    params.set("record#", "<platformMsgs:baseRef internalId=\"" + gone + "\" type=\"customer\" xsi:type=\"platformCore:RecordRef\"/>");
    assertEquals(gone, ctx.invoke(new DeleteListOperation(), params)[0].get("baseref_internalid"));
    ResultRow filter = new ResultRow();
    filter.set("filter", "<getDeletedFilter><deletedDate operator=\"onOrAfter\" xmlns=\"urn:core_" + V + ".platform.webservices.netsuite.com\"><searchValue>2000-01-01T00:00:00Z</searchValue></deletedDate>"
        + "<type operator=\"anyOf\" xmlns=\"urn:core_" + V + ".platform.webservices.netsuite.com\"><searchValue>customer</searchValue></type></getDeletedFilter>");
    rows = ctx.invoke(new GetDeletedOperation(), filter);
    // Wrapping the list and the id in commas matches whole ids only. For example id 12 is not
    // found inside "112".
    assertTrue(values(rows, "record_internalid"), ("," + values(rows, "record_internalid") + ",").contains("," + gone + ","));
  }

  @Test
  public void asyncJobsAndTheirResults() throws Exception {
    OperationContext ctx = newContext();
    ResultRow params = new ResultRow();
    params.set("record#", customer("async1", "Async One", "Gold"));
    params.set("record#", customer("async2", "Async Two", "Gold"));
    ResultRow[] job = ctx.invoke(new AsyncAddList(), params);
    assertEquals(1, job.length);
    // The job is already finished when the call returns, so its result can be read at once.
    assertEquals("finished", job[0].get("status"));
    String jobId = job[0].get("jobid");

    ResultRow result = new ResultRow();
    result.set("jobid", jobId);
    result.set("pageindex", "1");
    ResultRow[] written = ctx.invoke(new NetsuiteAsyncResultOp(), result);
    assertEquals(2, written.length);
    assertEquals(customerId(ctx, "Async Two"), written[1].get("baseref_internalid"));

    String one = customerId(ctx, "Async One");
    ResultRow update = new ResultRow();
    update.set("record#", "<platformMsgs:record xmlns:listRel=\"" + REL + "\" xsi:type=\"listRel:Customer\" internalId=\"" + one + "\"><listRel:comments>Async</listRel:comments></platformMsgs:record>");
    assertEquals("finished", ctx.invoke(new UpdateListAsyncProcedure(), update)[0].get("status"));
    ResultRow upsert = new ResultRow();
    upsert.set("record#", customer("async3", "Async Three", "Gold"));
    assertEquals("finished", ctx.invoke(new AsyncUpsertListOperation(), upsert)[0].get("status"));
    ResultRow delete = new ResultRow();
    delete.set("record#", "<platformMsgs:baseRef internalId=\"" + one + "\" type=\"customer\" xsi:type=\"platformCore:RecordRef\"/>");
    ResultRow[] deleteJob = ctx.invoke(new AsyncDeleteListCommand(), delete);
    result.set("jobid", deleteJob[0].get("jobid"));
    assertEquals(one, ctx.invoke(new NetsuiteAsyncResultOp(), result)[0].get("baseref_internalid"));
    ResultRow search = new ResultRow();
    search.set("query", customerSearch(startsWith("companyName", "Async")));
    // Async One was updated and then deleted, so only the other two remain, in the order they were
    // added.
    assertEquals("Async Two,Async Three", values(ctx.invoke(new SearchOperation(), search), "companyname"));
  }

  @Test
  public void savedSearchesAreListedAndRun() throws Exception {
    OperationContext ctx = newContext();
    ResultRow params = new ResultRow();
    params.set("searchtype", "Transaction");
    ResultRow[] saved = ctx.invoke(new GetSavedSearchOperation(), params);
    assertEquals(1, saved.length);
    assertEquals("77", saved[0].get("recordref_internalid"));
    assertEquals("Open orders", saved[0].get("name"));

    params.set("savedsearchid", "77");
    ResultRow[] rows = ctx.invoke(new SearchRequestHandler(), params);
    assertEquals(12, rows.length);
    assertEquals("SO-2", rows[1].get("tranid"));
    assertEquals("order 2", rows[1].get("memo"));
    // A saved search names the id column internalid, where a search gives record_internalid.
    assertEquals(orderId(ctx, "SO-2"), rows[1].get("internalid"));
  }

  // The internal id of the sales order with that tranId.
  static String orderId(OperationContext ctx, String tranId) throws Exception {
    ResultRow params = new ResultRow();
    params.set("query", salesOrderSearch());
    for (ResultRow r : ctx.invoke(new SearchOperation(), params)) if (tranId.equals(r.get("tranid"))) return r.get("record_internalid");
    return null;
  }

  @Test
  public void customizationIdsAndTheirRecords() throws Exception {
    OperationContext ctx = newContext();
    ResultRow params = new ResultRow();
    params.set("customizationtype", "customRecordType");
    ResultRow[] ids = ctx.invoke(new CustomizationInfo(), params);
    // Inactive customizations are listed only when includeinactives is set.
    assertEquals("only the active one", 1, ids.length);
    assertEquals("customrecord_pet", ids[0].get("customizationref_scriptid"));
    params.set("includeinactives", "true");
    assertEquals(2, ctx.invoke(new CustomizationInfo(), params).length);

    params.remove("includeinactives");
    ResultRow[] records = ctx.invoke(new CustomizationListCommand(), params);
    assertEquals(1, records.length);
    assertEquals("Pet", records[0].get("recordname"));
    assertEquals(ids[0].get("customizationref_internalid"), records[0].get("record_internalid"));
  }

  @Test
  public void savedSearchSchemaSamplesResultsToSampleRowsAndTypesEachCustomColumnByItsOwnValue() throws Exception {
    File location = java.nio.file.Files.createTempDirectory("ns-schema").toFile();
    OperationContext ctx = newContext();
    // The schema file is written under this location.
    ctx.getRow("_connection").set("location", location.getPath());
    ResultRow params = new ResultRow();
    params.set("SavedSearch", "Open Orders");
    params.set("SavedSearchId", "77");
    params.set("SearchType", "Transaction");
    params.set("ResultsToSample", "10");
    ResultRow[] out = ctx.invoke(new SavedSearchSchemaCommand(), params);
    assertEquals("success", out[0].get("result"));
    File file = new File(out[0].get("schemafile"));
    String schema = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    // The type comes from each field's own value: a LongCustomFieldRef gives integer, a
    // StringCustomFieldRef gives string.
    assertTrue(schema, schema.contains("<attr name='custbody_qty' xs:type='integer'"));
    assertTrue(schema, schema.contains("<attr name='custbody_note' xs:type='string'"));
    assertTrue(schema, schema.contains("<attr name='tranId' xs:type='string'") || schema.contains("<attr name='tranid' xs:type='string'"));
    // Only SO-1..SO-10 are sampled (ResultsToSample=10). SO-11 alone carries custbody_late.
    assertTrue("only the first 10 results are sampled: " + schema, !schema.contains("custbody_late"));
    assertTrue(schema, schema.contains("<rsb:set attr='savedsearchid' value='77'/>"));
    // Pieces minus one is the number of "<attr " elements. The columns output must equal it.
    int attrs = schema.split("<attr ").length - 1;
    assertEquals("core and custom columns are counted", attrs + "", out[0].get("columns"));
  }

  // ---- the driver's commands, run as DbCommand runs them (a store with the connection settings per statement), over
  // table metadata from the stand-in's schema files

  private static final String V2 = V;

  static File metadataFolder() {
    return new File(StandIn.SCHEMAS);
  }

  // Runs a command with the inputs (name, value pairs) over a new statement store; query holds the _query values.
  static ResultRow[] run(CommandInfo command, ResultRow query, String... inputs) throws Exception {
    CacheStore store = new CacheStore();
    CacheEntry conn = store.getEntry("_connection");
    conn.set("webservicehost", baseUrl.substring("https://".length()));
    conn.set("version", V2);
    conn.set("user", "admin@example.com");
    conn.set("password", "secret");
    conn.set("accountid", "TSTDRV1");
    conn.set("sslcert", certFile);
    conn.set("timeout", "10");
    // A page size of 10 makes a select over 15 Beta customers take two pages.
    conn.set("pagesize", "10");
    conn.set("includechildtables", "true");
    conn.set("netsuitemetadatafolder", metadataFolder().getPath());
    if (query != null) {
      String[] names = query.getNames();
      // Names beginning with "row" are taken as X-SELECT rows, never as _query settings.
      for (String n : names) if (!n.startsWith("row")) store.getEntry("_query").set(n, query.get(n));
      // rows of an X-SELECT: row1_Name=..., row2_Name=...
      for (int r = 1; query.findNames("row" + r + "_*").length > 0; r++) {
        CacheEntry row = new CacheEntry();
        // Only the text after the first underscore is the column, so "row1_ItemList_Quantity"
        // becomes "ItemList_Quantity". Every value of a multi-valued input is carried, so one row
        // can hold several lines.
        for (String n : query.findNames("row" + r + "_*")) for (int k = 0; k < query.getValueCount(n); k++) row.set(n.substring(n.indexOf('_') + 1) + "#", query.getValueAt(n, k));
        store.getEntry("tempselect").addChild(row);
        store.getEntry("_query").set("TempSelectTable", "tempselect");
      }
    }
    ResultRow params = new ResultRow();
    // Inputs come as name, value pairs. An odd last name has no value and is dropped.
    for (int i = 0; i + 1 < inputs.length; i += 2) params.set(inputs[i], inputs[i + 1]);
    final java.util.List<ResultRow> rows = new java.util.ArrayList<ResultRow>();
    command.execute(new OperationContext(store, params, new RowListener() {
      public void addRecord(ResultRow row) {
        rows.add(row);
      }
    }));
    return rows.toArray(new ResultRow[rows.size()]);
  }

  @Test
  public void selectFiltersByTheWhereAndPagesOnWithRowsNext() throws Exception {
    OperationContext ctx = newContext();
    ResultRow add = new ResultRow();
    for (int i = 1; i <= 15; i++) add.set("record#", customer("beta" + i, "Beta " + i, "Bronze"));
    ctx.invoke(new InsertListOperation(), add);

    ResultRow[] first = run(new NetsuiteSearchConnector(), null, "table", "Customer", "query", "SELECT * FROM Customer WHERE Comments = 'Bronze'");
    assertEquals(10, first.length);
    assertEquals("Beta 1", first[0].get("companyname"));
    String next = first[9].get("rows@next");
    // The paging token ends with the number of the next page.
    assertTrue(next, next.endsWith("|2"));
    ResultRow[] second = run(new NetsuiteSearchConnector(), null, "table", "Customer", "query", "SELECT * FROM Customer WHERE Comments = 'Bronze'", "rows@next", next);
    assertEquals("Beta 11,Beta 12,Beta 13,Beta 14,Beta 15", values(second, "companyname"));
    // The last page gives no token.
    assertNull(second[4].get("rows@next"));

    String id = first[3].get("internalid");
    ResultRow[] one = run(new NetsuiteSearchConnector(), null, "table", "Customer", "query", "SELECT * FROM Customer WHERE InternalId = '" + id + "'");
    assertEquals("Beta 4", values(one, "companyname"));
    // through JDBC the driver reads every page
    java.sql.Connection conn = connect();
    java.sql.ResultSet rs = conn.createStatement().executeQuery("SELECT CompanyName FROM Customer WHERE Comments = 'Bronze'");
    int count = 0;
    while (rs.next()) count++;
    // Through JDBC the driver follows the token itself, so all 15 rows arrive.
    assertEquals(15, count);
    conn.close();
  }

  @Test
  public void anUnknownTableOrColumnIsAnError() throws Exception {
    try {
      run(new NetsuiteSearchConnector(), null, "table", "Nope", "query", "SELECT * FROM Nope");
      fail("selected from an unknown table");
    } catch (ConnectorException ex) {
      assertEquals("Unable to find a table that matches Nope.", ex.getMessage());
    }
    try {
      run(new NetsuiteSearchConnector(), null, "table", "Customer", "query", "SELECT CompanyName FROM Customer WHERE Nope = 'x'");
      fail("filtered on an unknown column");
    } catch (ConnectorException ex) {
      assertEquals("Invalid column name: Nope. Column not found in the table schema.", ex.getMessage());
    }
    try {
      run(new InsertOperation(), null, "table", "Nope", "CompanyName", "x");
      fail("inserted into an unknown table");
    } catch (ConnectorException ex) {
      assertEquals("A table could not be found that matches Nope.", ex.getMessage());
    }
  }

  @Test
  public void getDeletedUpToAnEndDateAndAsyncInsert() throws Exception {
    String id = run(new InsertOperation(), null, "table", "Customer", "CompanyName", "Gamma")[0].get("netsuite:internalid");
    // Run with the record's InternalId, this removes the customer, which getDeleted then lists.
    run(new RecordSearchOperation(), null, "table", "Customer", "InternalId", id);

    // deleted on or before a date: the filter's operators are unqualified (NetSuite rejects platformCore:operator)
    ResultRow query = new ResultRow();
    query.set("NetsuiteGetDeletedEnd", "2100-01-01T00:00:00Z");
    ResultRow[] deleted = run(new GetDeletedCommand(), query, "table", "Customer");
    // Whole-id match, as with getDeleted above.
    assertTrue(values(deleted, "internalid"), ("," + values(deleted, "internalid") + ",").contains("," + id + ","));
    assertEquals("internalid", deleted[0].get("deleteby"));

    // with async services the insert gives the job
    ResultRow[] job = run(new InsertOperation(), null, "table", "Customer", "CompanyName", "Delta", "useasyncservices", "true");
    assertEquals("finished", job[0].get("status"));
    assertTrue(job[0].get("jobid").startsWith("ASYNC"));
  }

  // A sales order with two lines (items 5 and 6); its internal id.
  static String salesOrder(String tranId) throws Exception {
    ResultRow add = new ResultRow();
    add.set("record#", "<platformMsgs:record xmlns:tranSales=\"" + SALES + "\" xsi:type=\"tranSales:SalesOrder\"><tranSales:tranId>" + tranId
        + "</tranSales:tranId><tranSales:itemList><tranSales:item><tranSales:item internalId=\"5\"/><tranSales:quantity>1</tranSales:quantity></tranSales:item>"
        + "<tranSales:item><tranSales:item internalId=\"6\"/><tranSales:quantity>2</tranSales:quantity></tranSales:item></tranSales:itemList></platformMsgs:record>");
    // The first result row's id is the new order's internal id.
    return newContext().invoke(new InsertListOperation(), add)[0].get("baseref_internalid");
  }

  // The lines of a sales order: item:quantity, in order.
  static String lines(String id) throws Exception {
    ResultRow[] rows = run(new NetsuiteSearchConnector(), null, "table", "SalesOrder_itemList", "query", "SELECT * FROM SalesOrder_itemList WHERE InternalId = '" + id + "'");
    StringBuilder sb = new StringBuilder();
    for (ResultRow r : rows) {
      assertEquals(id, r.get("internalid"));
      sb.append(sb.length() == 0 ? "" : ",").append(r.get("itemlist_item_item_internalid")).append(':').append(r.get("itemlist_item_quantity")).append('#').append(r.get("listid"));
    }
    return sb.toString();
  }

  @Test
  public void childTableLinesAreReadInsertedAndDeleted() throws Exception {
    String id = salesOrder("CT-1");
    // Each line reads "item:quantity#ListId". ListIds are positions starting at 1.
    assertEquals("5:1#1,6:2#2", lines(id));
    ResultRow[] inserted = run(new InsertOperation(), null, "table", "SalesOrder_itemList", "InternalId", id, "ItemList_Item_InternalId", "7", "ItemList_Quantity", "3");
    // An inserted line reports the id of the order it belongs to.
    assertEquals(id, inserted[0].get("netsuite:internalid"));
    assertEquals("5:1#1,6:2#2,7:3#3", lines(id));
    // An InternalId with a ListId removes that one line of the order.
    run(new RecordSearchOperation(), null, "table", "SalesOrder_itemList", "InternalId", id, "ListId", "1");
    assertEquals("6:2#1,7:3#2", lines(id));
  }

  @Test
  public void multiRowStatementsOnChildTablesChangeEachRecordOnce() throws Exception {
    String a = salesOrder("CT-A");
    String b = salesOrder("CT-B");
    // INSERT ... SELECT of two lines for one order: each line is added once
    ResultRow query = new ResultRow();
    query.set("query", "INSERT INTO SalesOrder_itemList (InternalId, ItemList_Item_InternalId, ItemList_Quantity) SELECT ...");
    query.set("row1_InternalId", a);
    query.set("row1_ItemList_Item_InternalId", "7");
    query.set("row1_ItemList_Quantity", "3");
    query.set("row2_InternalId", a);
    query.set("row2_ItemList_Item_InternalId", "8");
    query.set("row2_ItemList_Quantity", "4");
    run(new InsertOperation(), query, "table", "SalesOrder_itemList");
    assertEquals("5:1#1,6:2#2,7:3#3,8:4#4", lines(a));

    // DELETE of lines of two orders in one statement: each order loses its own line
    query = new ResultRow();
    query.set("query", "DELETE FROM SalesOrder_itemList WHERE ...");
    query.set("row1_InternalId", a);
    query.set("row1_ListId", "1");
    query.set("row2_InternalId", b);
    query.set("row2_ListId", "2");
    run(new RecordSearchOperation(), query, "table", "SalesOrder_itemList");
    // Order a loses its own ListId 1 and order b its ListId 2. Neither is changed twice.
    assertEquals("6:2#1,7:3#2,8:4#3", lines(a));
    assertEquals("5:1#1", lines(b));
  }

  @Test
  public void anInsertSelectRowOfSeveralLinesKeepsEachLine() throws Exception {
    String a = salesOrder("CT-M");
    ResultRow query = new ResultRow();
    query.set("query", "INSERT INTO SalesOrder_itemList (InternalId, ItemList_Item_InternalId, ItemList_Quantity) SELECT ...");
    query.set("row1_InternalId", a);
    // Setting a name ending in "#" again adds a value, so row1 holds two lines, 7:3 and 8:4.
    query.set("row1_ItemList_Item_InternalId#", "7");
    query.set("row1_ItemList_Item_InternalId#", "8");
    query.set("row1_ItemList_Quantity#", "3");
    query.set("row1_ItemList_Quantity#", "4");
    query.set("row2_InternalId", a);
    query.set("row2_ItemList_Item_InternalId", "9");
    query.set("row2_ItemList_Quantity", "5");
    try {
      run(new InsertOperation(), query, "table", "SalesOrder_itemList");
      assertEquals("5:1#1,6:2#2,7:3#3,8:4#4,9:5#5", lines(a));
    } finally {
      // The order is removed even when the check fails, so it never turns up in other tests'
      // reads.
      connect().createStatement().executeUpdate("DELETE FROM SalesOrder WHERE TranId = 'CT-M'");
    }
  }

  @Test
  public void aTableNameWithTrailingSpaceIsFound() throws Exception {
    // The trailing space is ignored when the table name is matched.
    assertEquals("Customer", values(run(new NetSuiteTableLister(), null, "tablename", "Customer "), "tablename"));
  }

  // The criteria the translator writes for a WHERE on a table searched with the given search record.
  static String criteriaFor(final String searchName) throws Exception {
    return criteriaFor(searchName, "Comments = 'x'", "Comments", "SearchStringField");
  }

  static String criteriaFor(final String searchName, String where, String columnName, String criteriaType) throws Exception {
    SearchContext sc = translation("SELECT * FROM Contact WHERE " + where, searchName, columnName);
    ((ResultRow) sc.columns.get(0)).set("criteriatype", criteriaType);
    // Whitespace is stripped before comparing, so expected strings are written with none.
    return new NetsuiteSearchTranslator().getProperty(NetsuiteSearchTranslator.CRITERIA_PROPERTY, sc).replaceAll("\\s+", "");
  }

  @Test
  public void translatorKeepsTheWhereForEverySearchKindAndRangesAsWritten() throws Exception {
    // The space between element name and operator attribute is gone through the strip in
    // criteriaFor.
    String field = "<platformCommon:commentsplatformCommon:operator=\"is\"><platformCore:searchValue>x</platformCore:searchValue></platformCommon:comments>";
    assertEquals("<platformSearch:criteria><platformSearch:basic>" + field + "</platformSearch:basic></platformSearch:criteria>", criteriaFor("ContactSearchAdvanced"));
    assertEquals("a ...Search record holds its basic element", "<platformSearch:basic>" + field + "</platformSearch:basic>", criteriaFor("ContactSearch"));
    assertEquals("a ...SearchBasic record holds the fields", field, criteriaFor("EntitySearchBasic"));

    // a range given high value first is swapped, keeping the values as written
    String range = criteriaFor("ContactSearchAdvanced", "Visits >= 12 AND Visits <= 3", "Visits", "SearchLongField");
    // Written high first (12 then 3), the range is sent as searchValue 3 and searchValue2 12.
    assertTrue(range, range.contains("<platformCore:searchValue>3</platformCore:searchValue><platformCore:searchValue2>12</platformCore:searchValue2>"));
  }

  // A SELECT over tables searched with the given search record, which joins only salesRepJoin; each column is its own search field.
  static SearchContext translation(String sql, final String searchName, String... columns) throws Exception {
    SearchContext sc = new SearchContext();
    sc.query.select = DbCommand.parseSelect(sql);
    sc.metadata = new SearchContext.Metadata() {
      public String getSetting(String name) {
        // Version is the only setting the translator gets. Any other reads null.
        return name.equals("version") ? V2 : null;
      }

      // Every table name resolves to the same record, and it can join only salesRepJoin.
      public java.util.List findRecords(MetadataType type, String name, boolean exact, boolean refresh) {
        ResultRow table = new ResultRow();
        table.set("tablename", name);
        table.set("searchname", searchName);
        table.set("joincriteriatypes", "EmployeeSearchBasic");
        table.set("joincriterianames", "salesRepJoin");
        return new java.util.ArrayList<ResultRow>(java.util.Arrays.asList(table));
      }
    };
    for (String name : columns) {
      ResultRow column = new ResultRow();
      column.set("ColumnName", name);
      // searchcolumn lowers the first letter ("CompanyName" becomes "companyName"), and
      // criteriacolumnname lowers all of it ("companyname").
      column.set("searchcolumn", name.substring(0, 1).toLowerCase() + name.substring(1));
      column.set("criteriacolumnname", name.toLowerCase());
      column.set("criteriatype", "SearchStringField");
      sc.columns.add(column);
    }
    return sc;
  }

  @Test
  public void aWhereTheSearchCannotTakeIsSelectedAndOneOnATableTheCriteriaCannotJoinIsRefused() throws Exception {
    NetsuiteSearchTranslator translator = new NetsuiteSearchTranslator();
    SearchContext sc = translation("SELECT CompanyName FROM Customer WHERE CompanyName = 'a' OR Comments = 'b'", "CustomerSearchAdvanced", "CompanyName", "Comments");
    translator.getProperty(NetsuiteSearchTranslator.CRITERIA_PROPERTY, sc);
    String columns = translator.getProperty(NetsuiteSearchTranslator.COLUMNS_PROPERTY, sc);
    // An OR is not sent as criteria. Comments must then be among the result columns so the rows
    // can be filtered.
    assertTrue(columns, columns.contains("<platformCommon:comments/>"));
    try {
      new NetsuiteSearchTranslator().getProperty(NetsuiteSearchTranslator.CRITERIA_PROPERTY,
          translation("SELECT s.TranId FROM SalesOrder s LEFT OUTER JOIN Customer c ON s.Entity_InternalId = c.InternalId WHERE c.Comments = 'b'", "TransactionSearchAdvanced"));
      fail("the Customer criteria were dropped");
    } catch (ConnectorException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Criteria could not be specified on the Customer table when joining from the SalesOrder table."));
    }
  }

  // ---- the same operations through JDBC, behind the licence check as Driver.connect continues after it

  @Test
  public void withUseSessionsStatementsShareOneLoggedInSession() throws Exception {
    File log = File.createTempFile("netsuite", ".log");
    log.deleteOnExit();
    java.sql.Connection conn = JdbcFactory.createConnection(new DbCommand("User=admin@example.com;Password=secret;AccountId=TSTDRV1;Version=" + V2
        + ";WebServiceHost=" + baseUrl.substring("https://".length()) + ";SSLCert=" + certFile + ";NetsuiteMetadataFolder=" + metadataFolder().getPath()
        + ";UseSessions=true;Logfile=" + log.getPath() + ";Verbosity=2"));
    conn.createStatement().executeQuery("SELECT CompanyName FROM Customer").close();
    conn.createStatement().executeQuery("SELECT CompanyName FROM Customer").close();
    conn.createStatement().execute("EXEC ExecuteLogout");
    conn.close();
    String text = new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8");
    // Counts occurrences: split with limit -1 keeps trailing empty pieces. For example
    // "a<login>b<login>" gives 3 pieces, so 2 logins.
    assertTrue(text, text.split("<login>", -1).length - 1 <= 1); // none when an earlier connection's session is free in the pool
    assertTrue("no passport once logged in", !text.contains("<passport"));
    assertTrue("logged out at the end", text.contains("<logout/>"));
  }

  static java.sql.Connection connect() throws Exception {
    return connect("");
  }

  static java.sql.Connection connect(String more) throws Exception {
    return JdbcFactory.createConnection(new DbCommand("User=admin@example.com;Password=secret;AccountId=TSTDRV1;Version=" + V2 + ";WebServiceHost="
        + baseUrl.substring("https://".length()) + ";SSLCert=" + certFile + ";NetsuiteMetadataFolder=" + metadataFolder().getPath() + ";IncludeChildTables=true;IncludeCustomListTables=true" + more));
  }

  static String column(java.sql.ResultSet rs, String name) throws Exception {
    StringBuilder sb = new StringBuilder();
    while (rs.next()) sb.append(sb.length() == 0 ? "" : ",").append(rs.getString(name));
    return sb.toString();
  }

  @Test
  public void statementsThroughTheDriver() throws Exception {
    java.sql.Connection conn = connect();
    java.sql.Statement st = conn.createStatement();

    // a custom list is read with getList by its internal id: one row per value
    ResultRow list = new ResultRow();
    list.set("record#", "<platformMsgs:record xmlns:setupCustom=\"" + CUSTOM + "\" xsi:type=\"setupCustom:CustomList\"><setupCustom:name>Colors</setupCustom:name>"
        + "<setupCustom:scriptId>customlist_colors</setupCustom:scriptId><setupCustom:label>Colors</setupCustom:label><setupCustom:customValueList>"
        + "<setupCustom:customValue><setupCustom:value>Red</setupCustom:value><setupCustom:valueId>1</setupCustom:valueId></setupCustom:customValue>"
        + "<setupCustom:customValue><setupCustom:value>Blue</setupCustom:value><setupCustom:valueId>2</setupCustom:valueId></setupCustom:customValue>"
        + "</setupCustom:customValueList></platformMsgs:record>");
    newContext().invoke(new InsertListOperation(), list);
    java.sql.ResultSet rs = st.executeQuery("SELECT * FROM Colors");
    assertEquals("Red,Blue", column(rs, "value"));

    // a get-all record type is read with getAll
    assertEquals("Euro,Yen", column(st.executeQuery("SELECT * FROM Currency"), "name"));

    // the stored procedures: run a saved search
    rs = st.executeQuery("EXEC ExecuteSavedSearch SearchType = 'Transaction', SavedSearchId = '77'");
    String tranIds = column(rs, "tranid");
    assertTrue(tranIds, tranIds.startsWith("SO-1,SO-2,SO-3,"));
    java.sql.CallableStatement call = conn.prepareCall("{call ExecuteSavedSearch(SearchType='Transaction', SavedSearchId='77')}");
    assertEquals(tranIds, column(call.executeQuery(), "tranid"));
    conn.close();
  }

  // ---- connection properties as sys_connection_props lists them

  static String settings(String more) throws Exception {
    return "User=admin@example.com;Password=secret;AccountId=TSTDRV1;WebServiceHost=" + baseUrl.substring("https://".length()) + ";SSLCert=" + certFile + ";" + more;
  }

  static String withMetadata(String more) throws Exception {
    return settings("Version=" + V2 + ";NetsuiteMetadataFolder=" + metadataFolder().getPath() + ";" + more);
  }

  @Test
  public void listedDefaultsApplyToWhatTheConnectionLeavesOut() throws Exception {
    File log = File.createTempFile("netsuite", ".log");
    log.deleteOnExit();
    // Version, UseSessions, IncludeChildTables and IncludeReferenceColumns left out: 2013_1, true, false and "InternalId, Name"
    ConnectionImpl conn = (ConnectionImpl) JdbcFactory.createConnection(new DbCommand(settings("NetsuiteMetadataFolder="
        + new File("stubs/netsuite/schemas").getAbsolutePath() + ";Logfile=" + log.getPath() + ";Verbosity=2")));
    assertTrue(column(conn.createStatement().executeQuery("SELECT CompanyName FROM Customer"), "companyname").contains("Acme 1"));
    String text = new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8");
    // The default version shows in the endpoint path.
    assertTrue(text, text.contains("/services/NetSuitePort_2013_1"));
    // Equal piece counts mean equal occurrence counts: each <login> carries a passport, and no
    // other request does.
    assertEquals("credentials go only with a login", text.split("<login>", -1).length, text.split("<platformMsgs:passport>", -1).length);
    java.util.List<String> names = new java.util.ArrayList<String>();
    for (ResultRow c : conn.getCommand().getColumns("SalesOrder", SchemaKind.kind.ADO_NET_SCHEMA, false, false)) names.add(c.getValue("COLUMN_NAME"));
    // The default reference columns are InternalId and Name, so a reference gives
    // Entity_InternalId and Entity_Name but no Entity_Type.
    assertTrue(names.toString(), names.contains("Entity_InternalId") && names.contains("Entity_Name") && !names.contains("Entity_Type"));
    String hidden = null;
    for (ResultRow t : conn.getCommand().getRows()) if (t.getValue("tablename").equals("Customer_addressbookList")) hidden = t.getValue("ishidden");
    // Child tables default to off: they are still listed, but marked hidden.
    assertEquals("true", hidden);
    conn.close();
  }

  // A local proxy on one port: HTTP CONNECT (asking for Basic credentials when auth), or SOCKS5 with a user name and password. Records what each client asks for, then relays.
  static java.net.ServerSocket relay(final java.util.List<String> seen, final boolean auth) throws Exception {
    // Port 0 takes any free port on loopback.
    final java.net.ServerSocket server = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
    new Thread() {
      public void run() {
        try {
          while (true) {
            final java.net.Socket c = server.accept();
            new Thread() {
              public void run() {
                try {
                  java.io.DataInputStream in = new java.io.DataInputStream(c.getInputStream());
                  java.io.OutputStream out = c.getOutputStream();
                  String target;
                  // The first byte tells the two protocols apart. A SOCKS5 client opens with its
                  // version byte, 5. Anything else is taken as an HTTP proxy request.
                  if (in.read() == 5) {
                    // Skips the client's list of auth methods: one count byte, then that many
                    // method bytes.
                    in.readFully(new byte[in.read()]);
                    // Replies with version 5 and method 2, user name and password, so the client
                    // always sends credentials.
                    out.write(new byte[] { 5, 2 });
                    // Skips the version byte of the credentials sub-negotiation. The user and
                    // password that follow are each prefixed by their length.
                    in.read();
                    byte[] user = new byte[in.read()];
                    in.readFully(user);
                    byte[] password = new byte[in.read()];
                    in.readFully(password);
                    // Accepts any user name and password. Only what was sent is recorded.
                    out.write(new byte[] { 1, 0 });
                    // Skips version, command and reserved bytes. The next byte is the address
                    // type: 1 means four IPv4 bytes, any other type is read as a length-prefixed
                    // host name.
                    in.readFully(new byte[3]);
                    int type = in.read();
                    byte[] address = new byte[type == 1 ? 4 : in.read()];
                    in.readFully(address);
                    // The two bytes after the address are the port, big-endian, so the target
                    // reads as "host:port".
                    target = (type == 1 ? java.net.InetAddress.getByAddress(address).getHostAddress() : new String(address)) + ":" + in.readUnsignedShort();
                    seen.add("SOCKS5 " + new String(user) + ":" + new String(password) + " " + target);
                    // Success reply with an all-zero IPv4 bound address and port, which the client
                    // only needs to see as success.
                    out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
                  } else {
                    // The byte read at the check above is already consumed, so "C" puts back the
                    // first letter of CONNECT. This branch therefore only understands CONNECT
                    // requests.
                    StringBuilder head = new StringBuilder("C");
                    while (head.indexOf("\r\n\r\n") < 0) head.append((char) in.read());
                    target = head.toString().split(" ")[1];
                    // Header names are matched case-insensitively. The value runs up to the CR
                    // that ends the line.
                    java.util.regex.Matcher credentials = java.util.regex.Pattern.compile("(?i)Proxy-Authorization: ([^\r]*)").matcher(head);
                    // A guarded relay answers a request with no Proxy-Authorization header with
                    // 407. The client must then retry with Basic credentials on a new connection.
                    if (auth && !credentials.find()) {
                      out.write("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"relay\"\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("US-ASCII"));
                      c.close();
                      return;
                    }
                    // group(1) is read only when auth is set. Without auth, find() never ran and
                    // group() would throw.
                    seen.add(head.toString().split("\r\n")[0] + (auth ? " " + credentials.group(1) : ""));
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
                  }
                  // Whichever protocol arrived, the target is "host:port" and is relayed both
                  // ways. With no colon the parse throws and the connection is dropped silently.
                  java.net.Socket s = new java.net.Socket(target.split(":")[0], Integer.parseInt(target.split(":")[1]));
                  pipe(s.getInputStream(), out);
                  pipe(in, s.getOutputStream());
                } catch (Exception ignored) {
                }
              }
            }.start();
          }
        } catch (Exception ignored) {
        }
      }
    }.start();
    return server;
  }

  static void pipe(final java.io.InputStream from, final java.io.OutputStream to) {
    new Thread() {
      public void run() {
        try {
          byte[] b = new byte[8192];
          // Copies until end of stream. Closing the output then passes the end on to the other
          // side.
          for (int n; (n = from.read(b)) > 0;) to.write(b, 0, n);
          to.close();
        } catch (Exception ignored) {
        }
      }
    }.start();
  }

  @Test
  public void proxyAndFirewallSettingsCarryTheRequests() throws Exception {
    // Relay threads add to the list while the test reads it.
    java.util.List<String> seen = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
    java.net.ServerSocket relay = relay(seen, false);
    java.net.ServerSocket guarded = relay(seen, true);
    String host = baseUrl.substring("https://".length());
    String[] given = { "ProxyServer=127.0.0.1;ProxyPort=" + relay.getLocalPort(),
        "ProxyServer=127.0.0.1;ProxyPort=" + guarded.getLocalPort() + ";ProxyUser=pu;ProxyPassword=pp;ProxyAuthScheme=BASIC",
        "FirewallType=SOCKS5;FirewallServer=127.0.0.1;FirewallPort=" + relay.getLocalPort() + ";FirewallUser=fw;FirewallPassword=pw" };
    // These entries pair with "given" by index, so the two arrays must stay aligned.
    String[] expected = { "CONNECT " + host + " HTTP/1.1", "CONNECT " + host + " HTTP/1.1 Basic cHU6cHA=", "SOCKS5 fw:pw " + host };
    for (int i = 0; i < given.length; i++) {
      seen.clear();
      java.sql.Connection conn = JdbcFactory.createConnection(new DbCommand(withMetadata(given[i])));
      assertTrue(column(conn.createStatement().executeQuery("SELECT CompanyName FROM Customer"), "companyname").contains("Acme 1"));
      conn.close();
      // Comparing as a set collapses repeated requests. Every call of one connection must go
      // through the one kind of proxy with the same credentials.
      assertEquals(java.util.Collections.singleton(expected[i]), new java.util.HashSet<String>(seen));
    }
    relay.close();
    guarded.close();
  }

  @Test
  public void otherSettingsAndTablesShapeTheTableList() throws Exception {
    // With internal names, the custom record table is customrecord_pet rather than its label.
    // Tables limits the list to the two named.
    java.sql.Connection conn = JdbcFactory.createConnection(new DbCommand(withMetadata("Other='UseInternalNamesForCustomizations=true';Tables=Customer, customrecord_pet")));
    assertEquals("Customer,customrecord_pet", column(conn.getMetaData().getTables(null, null, "%", null), "TABLE_NAME"));
    conn.close();
  }

  @Test
  public void readonlyConnectionsRefuseWrites() throws Exception {
    java.sql.Statement st = JdbcFactory.createConnection(new DbCommand(withMetadata("Readonly=true"))).createStatement();
    String[] writes = { "INSERT INTO Customer (CompanyName) VALUES ('Never')", "DELETE FROM Customer WHERE InternalId = '1'",
        "EXEC ExecuteOperation Operation = 'addList', Body = '<record/>'", "UPDATE Customer SET Phone = '999' WHERE CompanyName = 'Acme 3'",
        "DELETE FROM Customer WHERE CompanyName = 'Acme 4'", "EXEC ExecuteOperation Operation = 'asyncAddList', Body = '<record/>'" };
    // One verb per statement above, in the same order.
    String[] verbs = { "INSERT", "DELETE", "EXECUTEOPERATION", "UPDATE", "DELETE", "EXECUTEOPERATION" };
    for (int i = 0; i < writes.length; i++) {
      try {
        st.execute(writes[i]);
        fail(writes[i]);
      } catch (java.sql.SQLException ex) {
        assertEquals("The connection is read-only: " + verbs[i] + " is not allowed.", ex.getMessage());
      }
    }
    // Neither write reached the server: nothing named Never exists, and Acme 4 is still there.
    assertEquals("", column(st.executeQuery("SELECT CompanyName FROM Customer WHERE CompanyName = 'Never'"), "companyname"));
    assertEquals("Acme 4", column(st.executeQuery("SELECT CompanyName FROM Customer WHERE CompanyName = 'Acme 4'"), "companyname"));
  }

  @Test
  public void maxLogFileSizeStartsANewLogAtTheLimit() throws Exception {
    // "2KB" is 2048 bytes.
    for (String size : new String[] { "2KB", "3000" }) { // a number alone is bytes
      File dir = java.nio.file.Files.createTempDirectory("ns-logs").toFile();
      java.sql.Connection conn = JdbcFactory.createConnection(new DbCommand(withMetadata("Logfile=" + new File(dir, "driver.log") + ";Verbosity=2;MaxLogFileSize=" + size)));
      conn.createStatement().executeQuery("SELECT CompanyName FROM Customer").close();
      conn.close();
      String[] logs = dir.list();
      assertTrue(java.util.Arrays.toString(logs), logs.length > 1);
      // Rolled files take the base name plus three groups of digits (8, 6 and 3). Each rolled file
      // reached the limit, and only the current driver.log may be shorter.
      for (String name : logs) assertTrue(name, name.matches("driver(_\\d{8}_\\d{6}_\\d{3})?\\.log") && (name.equals("driver.log") || new File(dir, name).length() >= (size.equals("2KB") ? 2048 : 3000)));
    }
  }

  // The driver loaded anew by a class loader of its own: its static state is that of a new JVM.
  static ClassLoader freshDriver() {
    // The parent is the system loader's parent, so driver classes are never taken from the test's
    // class path. Each call gives driver statics that no other test has touched.
    return new java.net.URLClassLoader(new java.net.URL[] { JdbcFactory.class.getProtectionDomain().getCodeSource().getLocation() }, ClassLoader.getSystemClassLoader().getParent());
  }

  static java.sql.Connection connect(ClassLoader driver, String settings) throws Exception {
    // Classes from the other loader are different types from this class's DbCommand and
    // JdbcFactory, so both are reached by reflection. The cast to java.sql.Connection works
    // because java.sql comes from the shared parent loader.
    Class<?> command = driver.loadClass("ZaldaRia.DbCommand");
    return (java.sql.Connection) driver.loadClass("ZaldaRia.JdbcFactory").getMethod("createConnection", command).invoke(null, command.getConstructor(String.class).newInstance(settings));
  }

  @Test
  public void aNewMetadataFolderFillsFromWebServiceHost() throws Exception {
    File folder = java.nio.file.Files.createTempDirectory("ns-new").toFile();
    // Location stands in for NetsuiteMetadataFolder; the version's . is read as _
    java.sql.Connection conn = connect(freshDriver(), settings("Location=" + folder + ";Version=2013.1"));
    assertTrue(column(conn.createStatement().executeQuery("SELECT CompanyName FROM Customer"), "companyname").contains("Acme 1"));
    conn.close();
    String[] expected = new File("stubs/netsuite/schemas/production_2013_1").list();
    String[] fetched = new File(folder, "production_2013_1").list();
    java.util.Arrays.sort(expected);
    java.util.Arrays.sort(fetched);
    assertEquals(java.util.Arrays.asList(expected), java.util.Arrays.asList(fetched));
  }

  @Test
  public void theSchemaDownloadGoesThroughTheProxy() throws Exception {
    java.util.List<String> seen = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
    java.net.ServerSocket relay = relay(seen, false);
    File folder = java.nio.file.Files.createTempDirectory("ns-proxied").toFile();
    stub.requests.clear();
    java.sql.Connection conn = connect(freshDriver(), settings("Location=" + folder + ";Version=2013_1;ProxyServer=127.0.0.1;ProxyPort=" + relay.getLocalPort()));
    assertTrue(column(conn.createStatement().executeQuery("SELECT CompanyName FROM Customer"), "companyname").contains("Acme 1"));
    conn.close();
    relay.close();
    // the relay carried the SOAP calls and the WSDL and schema files as well
    assertEquals(stub.requests.size() + 1 + new File(folder, "production_2013_1").list().length, seen.size());
  }

  @Test
  public void aVersionNetSuiteDoesNotHaveIsNamed() throws Exception {
    File folder = java.nio.file.Files.createTempDirectory("ns-2099").toFile();
    try {
      JdbcFactory.createConnection(new DbCommand(settings("Location=" + folder + ";Version=2099_1"))).createStatement().executeQuery("SELECT CompanyName FROM Customer");
      fail();
    } catch (java.sql.SQLException e) {
      // The message names the WSDL path built from the version.
      assertTrue(e.getMessage(), e.getMessage().contains("/wsdl/v2099_1_0/netsuite.wsdl was not valid. Please check the specified Version"));
    }
  }

  @Test
  public void connectionsOpenedAtOnceInANewJvmAllOpen() throws Exception {
    // Twenty rounds, each in a new loader, give a first-connection race many chances to show. The
    // barrier of 4 releases all threads at once.
    for (int round = 0; round < 20; round++) {
      final ClassLoader driver = freshDriver();
      final java.util.concurrent.CyclicBarrier start = new java.util.concurrent.CyclicBarrier(4);
      // Failures in worker threads would not fail the test by themselves, so they are collected
      // and asserted after the joins.
      final java.util.List<Throwable> errors = java.util.Collections.synchronizedList(new java.util.ArrayList<Throwable>());
      Thread[] threads = new Thread[4];
      for (int i = 0; i < threads.length; i++) {
        threads[i] = new Thread() {
          public void run() {
            try {
              start.await();
              connect(driver, "User=a;Password=b").close();
            } catch (Throwable e) {
              errors.add(e);
            }
          }
        };
        threads[i].start();
      }
      for (Thread t : threads) t.join();
      assertTrue(errors.toString(), errors.isEmpty());
    }
  }

  static String rows(java.sql.ResultSet rs) throws Exception {
    StringBuilder sb = new StringBuilder();
    while (rs.next())
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(sb.length() == 0 ? "" : i == 1 ? ";" : ",").append(rs.getString(i));
    return sb.toString();
  }

  @Test
  public void theWhereTheSearchCannotTakeIsAppliedToTheRows() throws Exception {
    java.sql.Statement st = connect().createStatement();
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName, Comments) VALUES ('kap1', 'Kappa North', 'Kap')");
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName, Comments) VALUES ('kap2', 'Kappa South', 'Kap')");
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName, Comments) VALUES ('kap3', 'Kappa West', 'Pak')");
    // a column with no search field, a table read by getAll, a column of a list's lines
    assertEquals("Kappa South", rows(st.executeQuery("SELECT CompanyName FROM Customer WHERE ExternalId = 'kap2'")));
    assertEquals("JPY", rows(st.executeQuery("SELECT Symbol FROM Currency WHERE Symbol = 'JPY'")));
    // 11 matches SO-11's first line only. Line columns have no search field, so the driver filters
    // the rows.
    assertEquals("11", rows(st.executeQuery("SELECT ItemList_Quantity FROM SalesOrder_itemList WHERE ItemList_Quantity = 11")));
    // OR and NOT are not sent as one search; a function term next to a searched one
    assertEquals("Kappa North;Kappa West", rows(st.executeQuery("SELECT CompanyName FROM Customer WHERE CompanyName = 'Kappa North' OR Comments = 'Pak'")));
    // The NOT keeps both Kappa customers other than South. It is applied to the rows, not sent.
    assertEquals("Kappa North;Kappa West", rows(st.executeQuery("SELECT CompanyName FROM Customer WHERE CompanyName LIKE 'Kappa%' AND NOT (CompanyName = 'Kappa South' AND Comments = 'Kap')")));
    assertEquals("Kappa South", rows(st.executeQuery("SELECT CompanyName FROM Customer WHERE Comments = 'Kap' AND ENDSWITH(CompanyName, 'South') = 1")));
  }

  @Test
  public void countsEqualTheRowsOfTheSameSelectAndGroupByCountsPerGroup() throws Exception {
    java.sql.Statement st = connect().createStatement();
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName, Comments) VALUES ('lam1', 'Lambda A', 'Lam')");
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName, Comments) VALUES ('lam2', 'Lambda A', 'Lam')");
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName, Comments) VALUES ('lam3', 'Lambda B', 'Lam')");
    String[] selects = { "FROM SalesOrder_itemList", "FROM Customer WHERE Comments = 'Lam' AND ExternalId != 'lam1'" };
    for (String from : selects) {
      // An empty result still splits into one piece, so the count is only compared where more than
      // one row came back.
      int n = rows(st.executeQuery("SELECT * " + from)).split(";").length;
      assertTrue(from, n > 1);
      assertEquals(from, String.valueOf(n), rows(st.executeQuery("SELECT COUNT(*) " + from)));
    }
    assertEquals("Lambda A,2;Lambda B,1", rows(st.executeQuery("SELECT CompanyName, COUNT(*) FROM Customer WHERE Comments = 'Lam' GROUP BY CompanyName")));
  }

  @Test
  public void concatJoinsANullAsNothingAndListAggregatesAreWellFormed() throws Exception {
    java.sql.Statement st = connect().createStatement();
    st.executeUpdate("INSERT INTO Customer (CompanyName) VALUES ('Mu')");
    // CONCAT takes the null Comments as empty, giving "Mu-".
    assertEquals("Mu-", rows(st.executeQuery("SELECT CONCAT(CompanyName, '-', Comments) FROM Customer WHERE CompanyName = 'Mu'")));
    java.sql.Connection conn = connect(";AggregateColumnMode=ListAndRetrieve");
    String xml = rows(conn.createStatement().executeQuery("SELECT ItemListAggregate FROM SalesOrder WHERE TranId = 'SO-3'"));
    // Parsing throws on XML that is not well formed.
    javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
    assertTrue(xml, xml.contains("<ItemList_Item_InternalId>6</ItemList_Item_InternalId>"));
  }

  @Test
  public void savedSearchesAndLocationTablesReadEveryPage() throws Exception {
    File location = java.nio.file.Files.createTempDirectory("ns-location").toFile();
    java.sql.Statement all = connect(";Location=" + location.getPath()).createStatement();
    java.sql.Statement paged = connect(";Location=" + location.getPath() + ";PageSize=10").createStatement();
    String exec = "EXEC ExecuteSavedSearch SearchType = 'Transaction', SavedSearchId = '77'";
    String tranIds = column(all.executeQuery(exec), "tranid");
    // More than one page of results, so the paged connection must read every page to match.
    assertTrue(tranIds, tranIds.split(",").length > 10);
    assertEquals(tranIds, column(paged.executeQuery(exec), "tranid"));
    // Creates a table named OrdersTable from the saved search, under Location.
    all.executeQuery("EXEC CreateSavedSearchSchema SavedSearch = 'OrdersTable', SavedSearchId = '77', SearchType = 'Transaction'");
    assertEquals(tranIds, column(paged.executeQuery("SELECT tranid FROM OrdersTable"), "tranid"));
  }

  @Test
  public void getDeletedTakesTheDriversDateFormats() throws Exception {
    java.sql.Statement st = connect().createStatement();
    st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName) VALUES ('nu1', 'Nu')");
    java.sql.ResultSet rs = st.executeQuery("SELECT InternalId FROM Customer WHERE ExternalId = 'nu1'");
    assertTrue(rs.next());
    String id = rs.getString(1);
    st.executeUpdate("DELETE FROM Customer WHERE InternalId = '" + id + "'");
    // Dates are given in the driver's own format. No record is deleted after 2100.
    assertEquals("", column(st.executeQuery("GETDELETED FROM Customer WHERE DeletedDate > '2100-01-01'"), "internalid"));
    assertTrue(column(st.executeQuery("GETDELETED FROM Customer WHERE DeletedDate > '2000-01-01'"), "internalid").contains(id));
  }

  @Test
  public void listAggregatesOfAnEmptyListAndOfListsInAListAreOutput() throws Exception {
    ResultRow add = new ResultRow();
    add.set("record#", "<platformMsgs:record xmlns:tranSales=\"" + SALES + "\" xsi:type=\"tranSales:SalesOrder\"><tranSales:tranId>EL-1</tranSales:tranId><tranSales:itemList></tranSales:itemList></platformMsgs:record>");
    newContext().invoke(new InsertListOperation(), add);
    java.sql.Statement st = connect(";AggregateColumnMode=ListAndRetrieve").createStatement();
    try {
      // An order with no lines still gives an empty list element.
      assertEquals("<SalesOrder_ItemList></SalesOrder_ItemList>", rows(st.executeQuery("SELECT ItemListAggregate FROM SalesOrder WHERE TranId = 'EL-1'")));
    } finally {
      st.executeUpdate("DELETE FROM SalesOrder WHERE TranId = 'EL-1'");
    }
    // itemList_item, a list path under itemList: each of SO-1's two lines is output under its own name too
    ResultRow params = new ResultRow();
    params.set("query", salesOrderSearch());
    params.set("bodyfieldsonly", "false");
    params.set("listnames", "itemList,itemList_item");
    ResultRow so1 = newContext().invoke(new SearchOperation(), params)[0];
    assertEquals(2, so1.getValueCount("itemlist_item"));
    // The second itemList_item value is SO-1's second line, quantity 101.
    assertTrue(so1.getValueAt("itemlist_item", 1), so1.getValueAt("itemlist_item", 1).contains("<Quantity>101</Quantity>"));
  }

  /**
   * Jay and Kay are added once per class run. The JO orders are added on every call and deleted in
   * each test's finally block.
   */
  static boolean joinCustomers;
  static final String JOIN = " FROM SalesOrder s LEFT OUTER JOIN Customer c ON s.Entity_InternalId = c.InternalId";

  // Customers Jay (jgold) and Kay (jsilver), added once, with orders JO-1 of Kay and JO-2 of Jay (deleted by the test).
  static java.sql.Statement joinData() throws Exception {
    java.sql.Statement st = connect().createStatement();
    if (!joinCustomers) {
      joinCustomers = true;
      st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName, Comments) VALUES ('jay', 'Jay', 'jgold')");
      st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName, Comments) VALUES ('kay', 'Kay', 'jsilver')");
    }
    st.executeUpdate("INSERT INTO SalesOrder (TranId, Entity_ExternalId) VALUES ('JO-1', 'kay')");
    st.executeUpdate("INSERT INTO SalesOrder (TranId, Entity_ExternalId) VALUES ('JO-2', 'jay')");
    return st;
  }

  @Test
  public void aLeftOuterJoinGivesTheJoinedRecordsValues() throws Exception {
    java.sql.Statement st = joinData();
    try {
      String all = rows(st.executeQuery("SELECT s.TranId, c.CompanyName" + JOIN));
      // Earlier orders come first, so only the end is checked, in insertion order.
      assertTrue(all, all.endsWith(";JO-1,Kay;JO-2,Jay"));
      java.sql.ResultSet rs = st.executeQuery("SELECT *" + JOIN + " WHERE s.TranId = 'JO-2'");
      assertTrue(rs.next());
      assertEquals("JO-2 Jay jgold", rs.getString("SalesOrder_TranId") + " " + rs.getString("Customer_CompanyName") + " " + rs.getString("Customer_Comments"));
    } finally {
      st.executeUpdate("DELETE FROM SalesOrder WHERE TranId LIKE 'JO-%'");
    }
  }

  @Test
  public void aJoinsWhereKeepsTheRowsItAsksFor() throws Exception {
    java.sql.Statement st = joinData();
    try {
      assertEquals("JO-2", rows(st.executeQuery("SELECT SalesOrder.TranId FROM SalesOrder LEFT OUTER JOIN Customer ON SalesOrder.Entity_InternalId = Customer.InternalId WHERE Customer.CompanyName = 'Jay'")));
      String select = "SELECT s.TranId FROM SalesOrder s LEFT OUTER JOIN Customer c ON s.Entity_InternalId = c.InternalId WHERE ";
      assertEquals("JO-2", rows(st.executeQuery(select + "c.Comments = 'jgold'")));
      assertEquals("JO-1", rows(st.executeQuery(select + "s.TranId = 'JO-1'")));
      // an OR is not sent with the search: the driver applies it to the rows
      assertEquals("JO-1;JO-2", rows(st.executeQuery(select + "s.TranId = 'JO-1' OR c.Comments = 'jgold'")));
    } finally {
      st.executeUpdate("DELETE FROM SalesOrder WHERE TranId LIKE 'JO-%'");
    }
  }

  @Test
  public void countOfAColumnCountsItsValues() throws Exception {
    java.sql.Statement st = connect().createStatement();
    st.executeUpdate("INSERT INTO Customer (CompanyName, Comments, Phone) VALUES ('Xi A', 'Xi', '111')");
    st.executeUpdate("INSERT INTO Customer (CompanyName, Comments, Phone) VALUES ('Xi B', 'Xi', '222')");
    st.executeUpdate("INSERT INTO Customer (CompanyName, Comments) VALUES ('Xi C', 'Xi')");
    // Three rows, but one has no phone, so COUNT(Phone) is 2.
    assertEquals("2", rows(st.executeQuery("SELECT COUNT(Phone) AS n FROM Customer WHERE Comments = 'Xi'")));
  }

  @Test
  public void aCountOverAJoinIsNetSuitesCount() throws Exception {
    java.sql.Statement st = joinData();
    try {
      assertEquals(String.valueOf(rows(st.executeQuery("SELECT s.TranId" + JOIN)).split(";").length), rows(st.executeQuery("SELECT COUNT(*)" + JOIN)));
    } finally {
      st.executeUpdate("DELETE FROM SalesOrder WHERE TranId LIKE 'JO-%'");
    }
  }

  @Test
  public void aJoinsColumnWithoutItsTableIsTheTableThatHasIt() throws Exception {
    java.sql.Statement st = joinData();
    try {
      // TranId exists only in SalesOrder and CompanyName only in Customer, so neither needs its
      // table.
      assertEquals("JO-2,Jay", rows(st.executeQuery("SELECT TranId, CompanyName" + JOIN + " WHERE CompanyName = 'Jay'")));
      assertEquals("Kay-JO-1", rows(st.executeQuery("SELECT CONCAT(c.CompanyName, '-', s.TranId)" + JOIN + " WHERE TranId = 'JO-1'")));
      try {
        st.executeQuery("SELECT s.TranId, c.Nope" + JOIN);
        fail();
      } catch (java.sql.SQLException e) {
        assertEquals("Invalid column name: Nope. Column not found in the table schema.", e.getMessage());
      }
    } finally {
      st.executeUpdate("DELETE FROM SalesOrder WHERE TranId LIKE 'JO-%'");
    }
  }

  @Test
  public void aReferenceByExternalIdIsTheRecordItNamesAndItsInternalIdFilters() throws Exception {
    java.sql.Statement st = joinData();
    try {
      String kay = rows(st.executeQuery("SELECT InternalId FROM Customer WHERE ExternalId = 'kay'"));
      // An order written with Entity_ExternalId 'kay' reads back Kay's internal id.
      assertEquals(kay, rows(st.executeQuery("SELECT Entity_InternalId FROM SalesOrder WHERE TranId = 'JO-1'")));
      assertEquals("JO-1", rows(st.executeQuery("SELECT TranId FROM SalesOrder WHERE Entity_InternalId = '" + kay + "'")));
    } finally {
      st.executeUpdate("DELETE FROM SalesOrder WHERE TranId LIKE 'JO-%'");
    }
  }

  @Test
  public void aJoinIsOrderedByAColumnItDoesNotSelect() throws Exception {
    java.sql.Statement st = joinData();
    try {
      // Jay sorts before Kay, so JO-2 comes first.
      assertEquals("JO-2;JO-1", rows(st.executeQuery("SELECT s.TranId" + JOIN + " WHERE s.TranId LIKE 'JO-%' ORDER BY CompanyName")));
    } finally {
      st.executeUpdate("DELETE FROM SalesOrder WHERE TranId LIKE 'JO-%'");
    }
  }

  @Test
  public void aJoinIsGroupedByAColumnItDoesNotSelect() throws Exception {
    java.sql.Statement st = joinData();
    try {
      // jgold and jsilver each have one order.
      assertEquals("1;1", rows(st.executeQuery("SELECT COUNT(*)" + JOIN + " WHERE s.TranId LIKE 'JO-%' GROUP BY c.Comments")));
    } finally {
      st.executeUpdate("DELETE FROM SalesOrder WHERE TranId LIKE 'JO-%'");
    }
  }

  @Test
  public void aJoinedColumnTheRecordLacksReadsNull() throws Exception {
    java.sql.Statement st = joinData();
    try {
      // Kay has no phone, so the joined column is null.
      assertEquals("JO-1,null", rows(st.executeQuery("SELECT s.TranId, c.Phone" + JOIN + " WHERE s.TranId = 'JO-1'")));
    } finally {
      st.executeUpdate("DELETE FROM SalesOrder WHERE TranId LIKE 'JO-%'");
    }
  }

  @Test
  public void isNullOnAJoinedColumnKeepsARecordThatNamesNoJoinedRecord() throws Exception {
    java.sql.Statement st = joinData();
    try {
      // JO-3 names no customer. The left outer join keeps it with null customer columns.
      st.executeUpdate("INSERT INTO SalesOrder (TranId) VALUES ('JO-3')");
      assertEquals("JO-3", rows(st.executeQuery("SELECT s.TranId" + JOIN + " WHERE s.TranId LIKE 'JO-%' AND c.CompanyName IS NULL")));
    } finally {
      st.executeUpdate("DELETE FROM SalesOrder WHERE TranId LIKE 'JO-%'");
    }
  }
}
