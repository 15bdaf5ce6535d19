package ZaldaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** NetSuite data jobs (search, paging, getList, getAll, list writes, async, getDeleted, saved searches, customizations) against the stand-in. */
public class NetSuiteDataTest {

  private static Object stub;
  private static String baseUrl;
  private static String certFile;
  private static final String V = "2013_1";
  private static final String REL = "urn:relationships_" + V + ".lists.webservices.netsuite.com";
  private static final String SALES = "urn:sales_" + V + ".transactions.webservices.netsuite.com";

  @BeforeClass
  public static void startStub() throws Exception {
    File dir = new File(System.getProperty("java.io.tmpdir"), "netsuite-stub-test");
    Class<?> cls;
    try {
      cls = Class.forName("netsuitestub.NetSuiteStub");
    } catch (ClassNotFoundException ex) {
      File source = new File("stubs/netsuite/src/main/java/netsuitestub/NetSuiteStub.java");
      File classes = new File(dir, "classes-data");
      File compiled = new File(classes, "netsuitestub/NetSuiteStub.class");
      if (compiled.lastModified() < source.lastModified()) {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        assertEquals("stand-in compiles", 0, javac.run(null, null, null, "-nowarn", "-d", classes.getPath(), source.getPath()));
      }
      cls = new URLClassLoader(new URL[] { classes.toURI().toURL() }, NetSuiteDataTest.class.getClassLoader()).loadClass("netsuitestub.NetSuiteStub");
    }
    stub = cls.getConstructor(File.class).newInstance(dir);
    cls.getMethod("addUser", String.class, String.class, String.class, String.class, String.class)
      .invoke(stub, "admin@example.com", "secret", "TSTDRV1", "3", "Administrator");
    cls.getMethod("addSavedSearch", String.class, String.class, String.class, String.class, String[].class)
      .invoke(stub, "Transaction", "77", "customsearch_open_orders", "Open orders", new String[] { "internalId", "tranId", "memo" });
    int port = (Integer) cls.getMethod("start", int.class).invoke(stub, 0);
    certFile = (String) cls.getMethod("getCertificateFile").invoke(stub);
    baseUrl = "https://127.0.0.1:" + port;

    // Records every test may read: 25 customers, 3 sales orders.
    OperationContext ctx = newContext();
    ResultRow add = new ResultRow();
    for (int i = 1; i <= 25; i++) add.set("record#", customer("cust" + i, "Acme " + i, i % 2 == 0 ? "Gold" : "Silver"));
    assertEquals(25, ctx.invoke(new InsertListOperation(), add).length);
    add = new ResultRow();
    for (int i = 1; i <= 3; i++) {
      add.set("record#", "<platformMsgs:record xmlns:tranSales=\"" + SALES + "\" xsi:type=\"tranSales:SalesOrder\" externalId=\"so" + i
          + "\"><tranSales:tranId>SO-" + i + "</tranSales:tranId><tranSales:memo>order " + i + "</tranSales:memo></platformMsgs:record>");
    }
    assertEquals(3, ctx.invoke(new InsertListOperation(), add).length);
  }

  @AfterClass
  public static void stopStub() throws Exception {
    Method stop = stub.getClass().getMethod("stop");
    stop.invoke(stub);
  }

  static OperationContext newContext() {
    CacheStore store = new CacheStore();
    CacheEntry conn = store.getEntry("_connection");
    conn.set("webservicesurl", baseUrl);
    conn.set("version", V);
    conn.set("user", "admin@example.com");
    conn.set("password", "secret");
    conn.set("accountid", "TSTDRV1");
    conn.set("sslcert", certFile);
    conn.set("timeout", "10");
    return new OperationContext(store, null, null);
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
    assertEquals("Acme 1,Acme 10,Acme 11,Acme 12,Acme 13,Acme 14,Acme 15,Acme 16,Acme 17,Acme 18", values(first, "companyname"));
    assertEquals("11", first[0].get("totalrecords"));
    String searchId = first[9].get("searchid");
    assertEquals("2", first[9].get("pageindex"));

    ResultRow more = new ResultRow();
    more.set("searchid", searchId);
    more.set("pageindex", "2");
    more.set("pagesize", "10");
    ResultRow[] second = ctx.invoke(new SearchMoreWithId(), more);
    assertEquals(1, second.length);
    assertEquals("Acme 19", second[0].get("companyname"));
    assertNull("no page after the last one", second[0].get("pageindex"));
  }
}
