package ZaldaRia;

import netsuitestub.NetSuiteStub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import org.junit.ClassRule;
import org.junit.BeforeClass;
import org.junit.Test;

/** Login, sessions, roles and the server certificate check, against the NetSuite stand-in on a loopback port. */
public class NetSuiteCoreTest {

  @ClassRule
  public static StandIn standIn = new StandIn("Admin@Example.com");

  private static NetSuiteStub stub;
  private static String baseUrl;
  private static String certFile;

  @BeforeClass
  public static void startStub() throws Exception {
    stub = standIn.stub;
    certFile = standIn.certFile;
    baseUrl = standIn.baseUrl;
  }

  /**
   * The _connection row points both the SOAP and REST URLs at baseUrl. Only password and sslcert
   * vary between tests.
   */
  private static OperationContext newContext(String password, String sslcert) {
    CacheStore store = new CacheStore();
    CacheEntry conn = store.getEntry("_connection");
    conn.set("webservicesurl", baseUrl);
    conn.set("resturl", baseUrl);
    conn.set("version", "2013_1");
    conn.set("user", "Admin@Example.com");
    conn.set("password", password);
    conn.set("accountid", "TSTDRV1");
    conn.set("sslcert", sslcert);
    conn.set("timeout", "10");
    return new OperationContext(store, null, null);
  }

  @Test
  public void loginGivesASessionWhoseCookieTheNextRequestReuses() throws Exception {
    OperationContext ctx = newContext("secret", certFile);
    ctx.getRow("_connection").set("usesessions", "true");
    SessionPool pool = new SessionPool();
    String cookies = pool.getSession(ctx, new ResultRow());
    // Only name=value pairs are kept, and cookie attributes such as Path are dropped.
    assertTrue(cookies, cookies.contains("JSESSIONID="));
    assertTrue("only name=value pairs are kept: " + cookies, !cookies.contains("Path"));
    // A session must be marked free before getSession hands the same cookies out again.
    pool.markSessionFree(cookies);
    assertEquals("the pooled session is reused", cookies, pool.getSession(ctx, new ResultRow()));
    pool.markSessionFree(cookies);

    // The cookie authenticates the logout; once logged out the server no longer knows it.
    ResultRow params = new ResultRow();
    params.set("cookies", cookies);
    ResultRow[] first = ctx.invoke(new NetSuiteLogoutOperation(), params);
    // A successful logout may return no rows or a row without errorCode, and both count as no
    // error.
    assertEquals(null, first.length == 0 ? null : first[0].get("errorCode"));
    ResultRow[] again = ctx.invoke(new NetSuiteLogoutOperation(), params);
    assertEquals("SESSION_TIMED_OUT", again[0].get("errorCode"));
    // The pool still lists the logged-out session, so it is removed here.
    pool.removeSession(cookies);
  }

  // An operation on the connector base: one SOAP call authenticated as the base decides.
  private static class SavedSearchList extends NetSuiteOperation implements CommandInfo {
    public String getInfo() {
      return "<rsb:info desc='test operation'><input name='version' default='2013_1'/></rsb:info>";
    }

    /**
     * context is assigned before connect(), and the call then goes out with the passport or, when
     * a cookies input is given, with those cookies.
     */
    public void execute(RequestContext ctx) throws ConnectorException {
      context = ctx;
      connect();
      session.setAction("getSavedSearch");
      session.setBody("<getSavedSearch><record searchType=\"customer\"/></getSavedSearch>");
      session.setUrl(getEndpointUrl());
      ctx.setOutput("response", session.send());
      ctx.pushRow();
    }
  }

  @Test
  public void operationsSendThePassportOrTheSessionCookies() throws Exception {
    ResultRow[] rows = newContext("secret", certFile).invoke(new SavedSearchList(), new ResultRow());
    assertTrue(rows[0].get("response"), rows[0].get("response").contains("getSavedSearchResult"));

    ResultRow params = new ResultRow();
    // These are cookies the server never issued, so the fault must come back as a
    // ConnectorException that starts with its error code.
    params.set("cookies", "JSESSIONID=unknown; NS_ROUTING_VERSION=LAGGING; ");
    try {
      newContext("secret", certFile).invoke(new SavedSearchList(), params);
      fail("an unknown session cookie was accepted");
    } catch (ConnectorException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().startsWith("Error Code: SESSION_TIMED_OUT"));
    }
  }

  @Test
  public void wrongPasswordGivesNetSuitesFaultText() throws Exception {
    try {
      newContext("wrong", certFile).invoke(new NetSuiteLoginOperation(), new ResultRow());
      fail("login with a wrong password passed");
    } catch (ConnectorException ex) {
      // The message is "Error Code: " plus the code, CRLF, then the fault text.
      assertEquals("Error Code: INVALID_LOGIN_CREDENTIALS\r\nInvalid login attempt.", ex.getMessage());
    }
  }

  @Test
  public void rolesComeFromRestRoles() throws Exception {
    ResultRow[] roles = newContext("secret", certFile).invoke(new UserRolesConnector(), new ResultRow());
    assertEquals(1, roles.length);
    assertEquals("TSTDRV1", roles[0].get("account_internalId"));
    assertEquals("3", roles[0].get("role_internalId"));
    assertEquals("Administrator", roles[0].get("role_name"));
    assertEquals(baseUrl, roles[0].get("webservicesDomain"));
    try {
      newContext("wrong", certFile).invoke(new UserRolesConnector(), new ResultRow());
      fail("roles with a wrong password passed");
    } catch (ConnectorException ex) {
      // A REST login failure wraps the fault text as an inner exception.
      assertTrue(ex.getMessage(), ex.getMessage().contains("Inner Exception: Invalid login attempt."));
    }
  }

  @Test
  public void onlyTheAcceptedServerCertificatePasses() throws Exception {
    X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
      .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(new File(certFile).toPath())));
    StringBuilder sha1 = new StringBuilder();
    // Upper-case hex with a colon after every byte, trailing one included, as in "AB:CD:…:".
    for (byte b : MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())) sha1.append(String.format("%02X:", b));

    // sslcert accepts the certificate as a file path, as PEM text, or as its SHA-1 fingerprint.
    String[] accepted = { certFile, new String(Files.readAllBytes(new File(certFile).toPath()), "US-ASCII"), sha1.toString() };
    for (String sslcert : accepted) {
      ResultRow[] rows = newContext("secret", sslcert).invoke(new NetSuiteLoginOperation(), new ResultRow());
      assertTrue(rows[0].get("cookies").contains("JSESSIONID="));
    }
    // The last entry is a 40-digit fingerprint that does not match. Each refused value must fail
    // the handshake with certificate_unknown.
    String[] refused = { "", "TRUSTED", "00112233445566778899AABBCCDDEEFF00112233" };
    for (String sslcert : refused) {
      try {
        newContext("secret", sslcert).invoke(new NetSuiteLoginOperation(), new ResultRow());
        fail("the stand-in's certificate was accepted with sslcert=" + sslcert);
      } catch (ConnectorException ex) {
        assertTrue(ex.getMessage(), ex.getMessage().contains("(certificate_unknown)"));
      }
    }
  }

  @Test
  public void infoOperationListsTheChosenAttributesOfAnOperation() throws Exception {
    CacheStore store = new CacheStore();
    ResultRow params = new ResultRow();
    params.set("name", "login");
    params.set("type", "input");
    params.set("mask", "*");
    params.set("info_xml", "<rsb:info desc='Login to NetSuite.'><input name='user' desc='Your netsuite user name.' required='true'/>"
      + "<input name='password' desc='Your netsuite password.'/><output name='cookies' desc='The session cookies.'/></rsb:info>");
    // With type input and mask "*", only the two inputs are listed, in declaration order; the
    // output is left out.
    new OperationContext(store, null, null).execute(new InfoOperation(), params, null);
    assertEquals(2, store.getItems().size());
    assertEquals("user", store.getItems().get(0).getValue("name"));
    assertEquals("password", store.getItems().get(1).getValue("name"));
  }

  // A saved search's column sampled as 1.5 and then 2 stays double.
  @Test
  public void savedSearchSchemaKeepsADecimalColumnDoubleWhenALaterRowHoldsAWholeNumber() throws Exception {
    stub.addSavedSearch("Transaction", "78", "customsearch_amounts", "Amounts", "memo");
    OperationContext ctx = newContext("secret", certFile);
    ResultRow add = new ResultRow();
    // record# is set twice, giving two records, so the insert returns two rows.
    for (String memo : new String[] { "1.5", "2" })
      add.set("record#", "<platformMsgs:record xmlns:tranSales=\"urn:sales_2013_1.transactions.webservices.netsuite.com\" xsi:type=\"tranSales:SalesOrder\"><tranSales:memo>"
        + memo + "</tranSales:memo></platformMsgs:record>");
    assertEquals(2, ctx.invoke(new InsertListOperation(), add).length);
    // webservicehost is given without the scheme, and location is the folder the schema file is
    // written to.
    ctx.getRow("_connection").set("webservicehost", baseUrl.substring("https://".length()));
    ctx.getRow("_connection").set("location", Files.createTempDirectory("ns-schema").toString());
    ResultRow params = new ResultRow();
    params.set("SavedSearch", "Amounts");
    params.set("SavedSearchId", "78");
    params.set("SearchType", "Transaction");
    ResultRow[] out = ctx.invoke(new SavedSearchSchemaCommand(), params);
    String schema = new String(Files.readAllBytes(new File(out[0].get("schemafile")).toPath()), "UTF-8");
    // 1.5 makes the column double, and the later whole 2 must not narrow it.
    assertTrue(schema, schema.contains("<attr name='memo' xs:type='double'"));
  }

  // A sandbox loader given no version reads the types its imports load (the default version's).
  @Test
  public void sandboxSchemaLoaderWithoutVersionKeepsTheTypesOfItsImports() throws Exception {
    File folder = Files.createTempDirectory("ns-xsd").toFile();
    // Only the imported schema exists on disk, under sandbox_2013_1, and the loader given an empty
    // version must still find it there.
    new File(folder, "sandbox_2013_1").mkdir();
    Files.write(new File(folder, "sandbox_2013_1/coretest_b.xsd").toPath(), ("<xsd:schema targetNamespace='urn:coretest_b' xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
      + " xmlns:ctb='urn:coretest_b'><xsd:complexType name='Thing'><xsd:sequence><xsd:element name='a' type='xsd:string'/></xsd:sequence></xsd:complexType></xsd:schema>").getBytes("UTF-8"));
    CacheStore store = new CacheStore();
    store.getEntry("_connection").set("netsuitemetadatafolder", folder.getPath());
    OperationContext ctx = new OperationContext(store, null, null);
    SchemaLoader loader = new SchemaLoader(ctx, "", true);
    loader.loadSchema("<xsd:schema targetNamespace='urn:coretest_a' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:cta='urn:coretest_a' xmlns:ctb='urn:coretest_b'>"
      + "<xsd:import namespace='urn:coretest_b' schemaLocation='coretest_b.xsd'/></xsd:schema>", "coretest_a.xsd");
    // Types are keyed as prefix:name, using the prefix declared for the imported namespace.
    assertTrue(loader.getTypes().keySet().toString(), loader.getTypes().containsKey("ctb:Thing"));
  }

  @Test
  public void webServiceHostSettingGivesTheWebServicesUrl() throws Exception {
    OperationContext ctx = newContext("secret", certFile);
    ctx.getRow("_connection").set("webservicehost", "127.0.0.1:9443/some/path");
    ResultRow props = new ResultRow();
    NetSuiteEndpoints.applyConnectionSettings(ctx, props);
    // Only https plus host:port is kept, and the path is dropped.
    assertEquals("https://127.0.0.1:9443", props.get("webservicesurl"));
  }
}
