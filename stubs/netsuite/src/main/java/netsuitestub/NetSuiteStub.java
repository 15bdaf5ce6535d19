/*
 * Imitates NetSuite's SOAP and role-lookup services inside one process: every record, session,
 * saved search, search result and async job lives only in this object's maps and lists, so all of
 * it is gone when the process ends. Nothing there expires; logout is the only call that removes a
 * session, and search results and job results are never removed. SOAP and role requests go through
 * handlers synchronized on this object, so they are served one at a time.
 */
package netsuitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;

/**
 * A small stand-in for NetSuite's SOAP web services, for local runs and tests: not NetSuite, and no part of the driver.
 *
 * Run it with: java stubs/netsuite/src/main/java/netsuitestub/NetSuiteStub.java [--port 8443] [--dir target/netsuite-stub]
 *   [--user admin@example.com --password secret --account TSTDRV1 --role 3]
 * It listens on 127.0.0.1 over HTTPS with a self-signed certificate it makes itself with the JDK's keytool
 * ({dir}/stub-keystore.p12, exported as {dir}/stub-cert.pem: give that file as the driver's sslcert setting).
 *
 * POST /services/NetSuitePort_{version}: SOAP 1.1, dispatched on the local name of the first Body element.
 * login/logout (a JSESSIONID cookie, checked credentials), or a passport header on each call; records are kept in memory
 * per record type: add(List), update(List), upsert(List), delete(List), get(List), getAll, search, searchMoreWithId,
 * getSavedSearch, getDeleted, getCustomizationId, asyncAddList/asyncUpdateList/asyncUpsertList/asyncDeleteList with
 * getAsyncResult. A search's join columns and criteria (customerJoin, salesRepJoin...) read the record the join names: the
 * record of the field the join is named after, else the entity's. Errors come back as NetSuite's SOAP faults ("Error Code"
 * in detail/*&#47;code) or statusDetail entries.
 * GET /rest/roles with "Authorization: NLAuth nlauth_email=..., nlauth_signature=..." lists the user's accounts and roles.
 * The schema files the driver reads are in stubs/netsuite/schemas/production_{version}/ (a few record types with sublists, the
 * searches, enumerations and custom records, named as the driver saves NetSuite's XSDs): give stubs/netsuite/schemas as the
 * driver's NetsuiteMetadataFolder. Custom record types and custom fields are records added like any other (customRecordType,
 * transactionBodyCustomField...): getCustomizationId names them by recordName or label.
 */
public class NetSuiteStub {

  static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
  static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

  /** A user with a password, an account and a role. */
  static class User {
    String email, password, account, accountName, roleId, roleName;
  }

  /** A stored record: type, ids and its field elements by local name. */
  static class Rec {
    String type, typeName, typePrefix, nsUri, internalId, externalId;
    LinkedHashMap<String, Element> fields = new LinkedHashMap<String, Element>();
  }

  /** A fault in NetSuite's shape. */
  static class Fault extends Exception {
    final String code, kind;

    Fault(String kind, String code, String message) {
      super(message);
      this.kind = kind;
      this.code = code;
    }
  }

  /** A saved search definition: its search type, ids and result columns. */
  static class SavedSearch {
    String searchType, internalId, scriptId, name;
    String[] columns;
  }

  private final File dir;
  static File SCHEMAS = new File("stubs/netsuite/schemas");
  private HttpsServer server;
  private int port;
  private final List<User> users = new ArrayList<User>();
  private final Map<String, User> sessions = new HashMap<String, User>();
  private final Map<String, LinkedHashMap<String, Rec>> records = new LinkedHashMap<String, LinkedHashMap<String, Rec>>();
  private final List<String[]> deleted = new ArrayList<String[]>();
  private final Map<String, List<Rec>> searches = new HashMap<String, List<Rec>>();
  private final Map<String, Element> searchColumns = new HashMap<String, Element>();
  private final Map<String, Integer> searchPageSizes = new HashMap<String, Integer>();
  private final Map<String, String> jobs = new HashMap<String, String>();
  private final List<SavedSearch> savedSearches = new ArrayList<SavedSearch>();
  /** The requests served, by SOAP operation name ("roles" for /rest/roles), in order. */
  public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<String>());
  private int nextId = 1;
  private final Document store;

  public NetSuiteStub(File dir) throws Exception {
    this.dir = dir;
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    store = f.newDocumentBuilder().newDocument();
  }

  public static void main(String[] args) throws Exception {
    int port = 8443;
    File dir = new File("target/netsuite-stub");
    Map<String, String> opts = new HashMap<String, String>();
    for (int i = 0; i + 1 < args.length; i += 2) opts.put(args[i].replace("--", ""), args[i + 1]);
    if (opts.containsKey("port")) port = Integer.parseInt(opts.get("port"));
    if (opts.containsKey("dir")) dir = new File(opts.get("dir"));
    NetSuiteStub stub = new NetSuiteStub(dir);
    if (opts.containsKey("user")) {
      stub.addUser(opts.get("user"), opts.get("password"), opts.containsKey("account") ? opts.get("account") : "TSTDRV1",
          opts.containsKey("role") ? opts.get("role") : "3", "Administrator");
    } else {
      stub.addUser("admin@example.com", "secret", "TSTDRV1", "3", "Administrator");
    }
    int p = stub.start(port);
    System.out.println("NetSuite stand-in on https://127.0.0.1:" + p + "  certificate: " + stub.getCertificateFile());
  }

  public synchronized void addUser(String email, String password, String account, String roleId, String roleName) {
    User u = new User();
    u.email = email;
    u.password = password;
    u.account = account;
    u.accountName = "Account " + account;
    u.roleId = roleId;
    u.roleName = roleName;
    users.add(u);
  }

  public synchronized void addSavedSearch(String searchType, String internalId, String scriptId, String name, String... columns) {
    SavedSearch s = new SavedSearch();
    s.searchType = searchType;
    s.internalId = internalId;
    s.scriptId = scriptId;
    s.name = name;
    s.columns = columns;
    savedSearches.add(s);
  }

  public String getCertificateFile() {
    return new File(dir, "stub-cert.pem").getAbsolutePath();
  }

  public int getPort() {
    return port;
  }

  // Starts on 127.0.0.1 (port 0 picks a free one) and returns the port.
  public synchronized int start(int wantedPort) throws Exception {
    SSLContext ssl = createSslContext();
    server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/services/", new HttpHandler() {
      public void handle(HttpExchange ex) {
        handleSoap(ex);
      }
    });
    server.createContext("/wsdl/", new HttpHandler() {
      public void handle(HttpExchange ex) {
        handleSchema(ex);
      }
    });
    server.createContext("/xsd/", new HttpHandler() {
      public void handle(HttpExchange ex) {
        handleSchema(ex);
      }
    });
    server.createContext("/rest/roles", new HttpHandler() {
      public void handle(HttpExchange ex) {
        handleRoles(ex);
      }
    });
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    port = server.getAddress().getPort();
    return port;
  }

  public synchronized void stop() {
    if (server != null) server.stop(0);
    server = null;
  }

  // A self-signed certificate for localhost/127.0.0.1, made once with keytool and kept in dir.
  private SSLContext createSslContext() throws Exception {
    dir.mkdirs();
    File ks = new File(dir, "stub-keystore.p12");
    File pem = new File(dir, "stub-cert.pem");
    char[] pass = "changeit".toCharArray();
    if (!ks.exists() || !pem.exists()) {
      ks.delete();
      String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
      if (!new File(keytool).exists()) keytool = new File(System.getProperty("java.home"), "../bin/keytool").getPath();
      run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
          "-dname", "CN=localhost, O=NetSuite stand-in", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
          "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "changeit", "-keypass", "changeit");
    }
    KeyStore store = KeyStore.getInstance("PKCS12");
    InputStream in = new FileInputStream(ks);
    store.load(in, pass);
    in.close();
    if (!pem.exists()) {
      String b64 = java.util.Base64.getMimeEncoder(64, "\n".getBytes("US-ASCII")).encodeToString(store.getCertificate("stub").getEncoded());
      java.nio.file.Files.write(pem.toPath(), ("-----BEGIN CERTIFICATE-----\n" + b64 + "\n-----END CERTIFICATE-----\n").getBytes("US-ASCII"));
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(store, pass);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    return ssl;
  }

  private static void run(String... cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(readAll(p.getInputStream()), "UTF-8");
    if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
  }

  private static byte[] readAll(InputStream in) throws java.io.IOException {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] b = new byte[8192];
    int n;
    while ((n = in.read(b)) > 0) buf.write(b, 0, n);
    return buf.toByteArray();
  }

  private static void send(HttpExchange ex, int status, String contentType, String body, String setCookie) {
    try {
      byte[] data = body.getBytes("UTF-8");
      ex.getResponseHeaders().set("Content-Type", contentType);
      if (setCookie != null) {
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + setCookie + "; Path=/; Secure; HttpOnly");
        ex.getResponseHeaders().add("Set-Cookie", "NS_ROUTING_VERSION=LAGGING; Path=/");
      }
      ex.sendResponseHeaders(status, data.length);
      OutputStream out = ex.getResponseBody();
      out.write(data);
      out.close();
    } catch (Exception ignored) {
    } finally {
      ex.close();
    }
  }

  // ---- schema files: /wsdl/vV_0/netsuite.wsdl imports each stubs/netsuite/schemas/production_V/A_vV_0_N.xsd by its NetSuite URL, /xsd/A/vV_0/N.xsd

  private void handleSchema(HttpExchange ex) {
    String path = ex.getRequestURI().getPath();
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("/(wsdl|xsd/([^/]+))/v([^/]+)_0/([^/]+)").matcher(path);
    File folder = m.matches() ? new File(SCHEMAS, "production_" + m.group(3)) : null;
    try {
      if (folder != null && m.group(1).equals("wsdl") && m.group(4).equals("netsuite.wsdl") && folder.isDirectory()) {
        String[] names = folder.list();
        java.util.Arrays.sort(names);
        StringBuilder wsdl = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\"><types>"
            + "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
        String infix = "_v" + m.group(3) + "_0_";
        for (String name : names)
          if (name.endsWith(".xsd") && name.contains(infix))
            wsdl.append("<xsd:import schemaLocation=\"https://webservices.netsuite.com/xsd/" + name.substring(0, name.indexOf(infix)) + "/v" + m.group(3) + "_0/"
                + name.substring(name.indexOf(infix) + infix.length()) + "\"/>");
        send(ex, 200, "text/xml", wsdl.append("</xsd:schema></types></definitions>\n").toString(), null);
      } else if (folder != null && m.group(2) != null && new File(folder, m.group(2) + "_v" + m.group(3) + "_0_" + m.group(4)).isFile()) {
        send(ex, 200, "text/xml", new String(java.nio.file.Files.readAllBytes(new File(folder, m.group(2) + "_v" + m.group(3) + "_0_" + m.group(4)).toPath()), "UTF-8"), null);
      } else {
        send(ex, 404, "text/plain", "Not Found", null);
      }
    } catch (Exception e) {
      send(ex, 500, "text/plain", String.valueOf(e), null);
    }
  }

  // ---- REST

  private synchronized void handleRoles(HttpExchange ex) {
    requests.add("roles");
    try {
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      String email = param(auth, "nlauth_email"), password = param(auth, "nlauth_signature");
      StringBuilder sb = new StringBuilder("[");
      // Every data-center domain in the answer is this stub's own address, whereas NetSuite
      // returns the domains of the data center that hosts each account.
      String base = "https://127.0.0.1:" + port;
      for (User u : users) {
        if (!u.email.equalsIgnoreCase(email) || !u.password.equals(password)) continue;
        if (sb.length() > 1) sb.append(',');
        sb.append("{\"account\":{\"internalId\":\"").append(json(u.account)).append("\",\"name\":\"").append(json(u.accountName))
          .append("\"},\"role\":{\"internalId\":").append(u.roleId).append(",\"name\":\"").append(json(u.roleName))
          .append("\"},\"dataCenterURLs\":{\"webservicesDomain\":\"").append(base).append("\",\"restDomain\":\"").append(base)
          .append("\",\"systemDomain\":\"").append(base).append("\"}}");
      }
      sb.append(']');
      if (sb.length() == 2) {
        send(ex, 401, "application/json", "{\"error\":{\"code\":\"INVALID_LOGIN_CREDENTIALS\",\"message\":\"Invalid login attempt.\"}}", null);
      } else {
        send(ex, 200, "application/json", sb.toString(), null);
      }
    } catch (Exception e) {
      send(ex, 500, "application/json", "{\"error\":{\"code\":\"UNEXPECTED_ERROR\",\"message\":\"" + json(String.valueOf(e)) + "\"}}", null);
    }
  }

  private static String param(String header, String name) {
    if (header == null) return null;
    for (String part : header.replaceFirst("^NLAuth\\s+", "").split(",")) {
      String[] kv = part.trim().split("=", 2);
      if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(name)) return kv[1].trim();
    }
    return null;
  }

  private static String json(String s) {
    return s.replace("\\", "\\\\").replace("\"", "\\\"");
  }

  // ---- SOAP

  /** One request: the version, the user and the response parts being built. */
  class Call {
    String version = "2013_1";
    User user;
    String newSession;
    HttpExchange ex;

    String ns(String kind) {
      return "urn:" + kind + "_" + version + ".platform.webservices.netsuite.com";
    }
  }

  private synchronized void handleSoap(HttpExchange ex) {
    Call c = new Call();
    c.ex = ex;
    String path = ex.getRequestURI().getPath();
    if (path.startsWith("/services/NetSuitePort_")) c.version = path.substring("/services/NetSuitePort_".length());
    try {
      if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) throw new Fault("unexpectedErrorFault", "INVALID_REQUEST", "Only POST is served here.");
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      Document doc;
      try {
        doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(new String(readAll(ex.getRequestBody()), "UTF-8"))));
      } catch (Exception e) {
        throw new Fault("unexpectedErrorFault", "INVALID_XML", "The request is not valid XML: " + e.getMessage());
      }
      Element header = child(doc.getDocumentElement(), "Header");
      Element body = child(doc.getDocumentElement(), "Body");
      Element op = body == null ? null : first(body);
      if (op == null) throw new Fault("unexpectedErrorFault", "INVALID_REQUEST", "The SOAP body holds no operation.");
      String name = op.getLocalName();
      requests.add(name);
      String result;
      if (name.equals("login")) {
        c.user = checkPassport(child(op, "passport"));
        // The session id is random hex plus a counter value. The session stays in the map until
        // logout, so an idle session never gets SESSION_TIMED_OUT here, unlike NetSuite, whose
        // sessions time out. Only a logged-out id or an id from before a restart gets that fault.
        c.newSession = Long.toHexString(Double.doubleToLongBits(Math.random())) + Integer.toHexString(nextId++);
        sessions.put(c.newSession, c.user);
        // The userId is the low 16 bits of the email's hash code, not the internal id of an
        // employee record as NetSuite returns.
        result = "<sessionResponse><platformCore:status isSuccess=\"true\"/><platformCore:userId internalId=\"" + esc(c.user.email.hashCode() & 0xffff) + "\"/></sessionResponse>";
      } else if (name.equals("logout")) {
        String id = cookie(ex, "JSESSIONID");
        if (id == null || sessions.remove(id) == null) throw sessionTimedOut();
        result = "<sessionResponse><platformCore:status isSuccess=\"true\"/></sessionResponse>";
      } else {
        c.user = authenticate(ex, header);
        result = dispatch(c, name, op, header);
      }
      String xml = envelope(c, "<" + name + "Response xmlns=\"" + c.ns("messages") + "\">" + result + "</" + name + "Response>");
      send(ex, 200, "text/xml; charset=utf-8", xml, c.newSession);
    } catch (Fault fault) {
      String detail = "<platformFaults:" + fault.kind + " xmlns:platformFaults=\"" + c.ns("faults") + "\"><platformFaults:code>" + esc(fault.code)
          + "</platformFaults:code><platformFaults:message>" + esc(fault.getMessage()) + "</platformFaults:message></platformFaults:" + fault.kind + ">";
      String xml = envelope(c, "<soapenv:Fault><faultcode>soapenv:Server.userException</faultcode><faultstring>" + esc(fault.getMessage())
          + "</faultstring><detail>" + detail + "</detail></soapenv:Fault>");
      send(ex, 500, "text/xml; charset=utf-8", xml, null);
    } catch (Exception e) {
      send(ex, 500, "text/xml; charset=utf-8", envelope(c, "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></soapenv:Fault>"), null);
    }
  }

  private String envelope(Call c, String body) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"" + XSI_NS
        + "\" xmlns:platformCore=\"" + c.ns("core") + "\" xmlns:platformMsgs=\"" + c.ns("messages") + "\" xmlns:platformCommon=\"" + c.ns("common")
        + "\"><soapenv:Header/><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
  }

  private static Fault sessionTimedOut() {
    return new Fault("invalidSessionFault", "SESSION_TIMED_OUT", "Your connection has timed out. Please log in again.");
  }

  private User checkPassport(Element passport) throws Fault {
    if (passport == null) throw new Fault("invalidCredentialsFault", "USER_ERROR", "You must log in before performing a web service operation.");
    String email = text(child(passport, "email")), password = text(child(passport, "password")), account = text(child(passport, "account"));
    Element role = child(passport, "role");
    // Only the first user entry whose email, password and account match is checked against the
    // role. A second entry for the same login with another role is never reached, whereas one
    // NetSuite login can hold several roles in an account.
    for (User u : users) {
      if (u.email.equalsIgnoreCase(email) && u.password.equals(password) && u.account.equalsIgnoreCase(account)) {
        if (role != null && !u.roleId.equals(role.getAttribute("internalId"))) {
          throw new Fault("invalidCredentialsFault", "INVALID_LOGIN_ATTEMPT", "Invalid login attempt. The role " + role.getAttribute("internalId") + " is not yours.");
        }
        return u;
      }
    }
    throw new Fault("invalidCredentialsFault", "INVALID_LOGIN_CREDENTIALS", "Invalid login attempt.");
  }

  private User authenticate(HttpExchange ex, Element header) throws Fault {
    Element passport = header == null ? null : child(header, "passport");
    String id = cookie(ex, "JSESSIONID");
    if (passport != null) return checkPassport(passport);
    if (id == null) throw new Fault("invalidCredentialsFault", "USER_ERROR", "You must log in before performing a web service operation.");
    User u = sessions.get(id);
    if (u == null) throw sessionTimedOut();
    return u;
  }

  private static String cookie(HttpExchange ex, String name) {
    List<String> all = ex.getRequestHeaders().get("Cookie");
    if (all == null) return null;
    for (String h : all) {
      for (String part : h.split(";")) {
        String[] kv = part.trim().split("=", 2);
        if (kv.length == 2 && kv[0].equals(name)) return kv[1];
      }
    }
    return null;
  }

  private String dispatch(Call c, String name, Element op, Element header) throws Fault {
    if (name.equals("add") || name.equals("update") || name.equals("upsert") || name.equals("delete")) {
      String verb = name;
      Element item = first(op);
      return "<writeResponse>" + write(c, verb, item) + "</writeResponse>";
    }
    if (name.equals("addList") || name.equals("updateList") || name.equals("upsertList") || name.equals("deleteList")) {
      return "<writeResponseList><platformCore:status isSuccess=\"true\"/>" + writeAll(c, name.replace("List", ""), op) + "</writeResponseList>";
    }
    if (name.startsWith("async") && name.endsWith("List")) {
      String verb = Character.toLowerCase(name.charAt(5)) + name.substring(6, name.length() - 4);
      if (!verb.equals("add") && !verb.equals("update") && !verb.equals("upsert") && !verb.equals("delete") && !verb.equals("get")) {
        throw new Fault("unexpectedErrorFault", "INVALID_OPERATION", "The operation " + name + " is not served here.");
      }
      // NetSuite queues an async job and reports it pending or processing until it is done. Here
      // the work is carried out at once, the answer is always finished at 100 percent, and
      // getAsyncResult later returns the saved list.
      String jobId = "ASYNC" + (nextId++);
      String list = verb.equals("get") ? "<readResponseList><platformCore:status isSuccess=\"true\"/>" + readAll(op) + "</readResponseList>"
          : "<writeResponseList><platformCore:status isSuccess=\"true\"/>" + writeAll(c, verb, op) + "</writeResponseList>";
      jobs.put(jobId, list);
      return "<asyncStatusResult><platformCore:jobId>" + jobId + "</platformCore:jobId><platformCore:status>finished</platformCore:status>"
          + "<platformCore:percentCompleted>100.0</platformCore:percentCompleted><platformCore:estRemainingDuration>0.0</platformCore:estRemainingDuration></asyncStatusResult>";
    }
    if (name.equals("getAsyncResult")) {
      for (Element e = first(op); e != null; e = next(e)) {
        if (!e.getLocalName().equals("jobId") && !e.getLocalName().equals("pageIndex")) {
          throw new Fault("unexpectedErrorFault", "INVALID_XML", "org.xml.sax.SAXException: Invalid element " + e.getLocalName() + " in getAsyncResult.");
        }
      }
      String list = jobs.get(text(child(op, "jobId")));
      if (list == null) throw new Fault("asyncFault", "INVALID_JOBID", "The job " + text(child(op, "jobId")) + " was not found.");
      return "<asyncResult><platformCore:status isSuccess=\"true\"/>" + list + "</asyncResult>";
    }
    if (name.equals("get")) {
      return "<readResponse>" + read(first(op)) + "</readResponse>";
    }
    if (name.equals("getList")) {
      return "<readResponseList><platformCore:status isSuccess=\"true\"/>" + readAll(op) + "</readResponseList>";
    }
    if (name.equals("getAll")) {
      // getAll answers for any record type, with all of that type's stored records. NetSuite
      // serves getAll only for a fixed set of types such as currency and state.
      Element rec = child(op, "record");
      String type = rec == null ? "" : rec.getAttribute("recordType");
      List<Rec> found = new ArrayList<Rec>(table(type).values());
      StringBuilder sb = new StringBuilder("<getAllResult><platformCore:status isSuccess=\"true\"/><platformCore:totalRecords>" + found.size()
          + "</platformCore:totalRecords><platformCore:recordList>");
      for (Rec r : found) sb.append(recordXml("platformCore:record", r));
      return sb.append("</platformCore:recordList></getAllResult>").toString();
    }
    if (name.equals("search")) {
      return "<searchResult>" + search(c, op, header) + "</searchResult>";
    }
    if (name.equals("searchMoreWithId") || name.equals("searchMore")) {
      String id = text(child(op, "searchId"));
      List<Rec> found = searches.get(id);
      if (found == null) throw new Fault("invalidSessionFault", "INVALID_SEARCH", "The search " + id + " has expired or was not found.");
      int page = Integer.parseInt(text(child(op, "pageIndex")).trim());
      return "<searchResult>" + page(c, id, found, searchColumns.get(id), searchPageSizes.get(id), page, bodyFieldsOnly(header)) + "</searchResult>";
    }
    if (name.equals("getSavedSearch")) {
      Element rec = child(op, "record");
      String type = rec == null ? "" : rec.getAttribute("searchType");
      StringBuilder sb = new StringBuilder();
      int n = 0;
      for (SavedSearch s : savedSearches) {
        if (!s.searchType.equalsIgnoreCase(type)) continue;
        n++;
        sb.append("<platformCore:recordRef internalId=\"").append(esc(s.internalId)).append("\" scriptId=\"").append(esc(s.scriptId))
          .append("\"><platformCore:name>").append(esc(s.name)).append("</platformCore:name></platformCore:recordRef>");
      }
      return "<getSavedSearchResult><platformCore:status isSuccess=\"true\"/><platformCore:totalRecords>" + n + "</platformCore:totalRecords><platformCore:recordRefList>"
          + sb + "</platformCore:recordRefList></getSavedSearchResult>";
    }
    if (name.equals("getCustomizationId")) {
      Element t = child(op, "customizationType");
      String type = t == null ? "" : t.getAttribute("getCustomizationType");
      boolean inactives = "true".equals(text(child(op, "includeInactives")));
      StringBuilder sb = new StringBuilder();
      int n = 0;
      for (Rec r : table(type).values()) {
        Element inactive = r.fields.get("isInactive");
        if (!inactives && inactive != null && "true".equals(text(inactive))) continue;
        n++;
        Element sid = r.fields.get("scriptId");
        sb.append("<platformCore:customizationRef internalId=\"").append(esc(r.internalId)).append("\" scriptId=\"").append(esc(sid == null ? "" : text(sid)))
          .append("\" type=\"").append(esc(type)).append("\"><platformCore:name>").append(esc(fieldText(r, r.fields.containsKey("recordName") ? "recordName" : "label"))).append("</platformCore:name></platformCore:customizationRef>");
      }
      return "<getCustomizationIdResult><platformCore:status isSuccess=\"true\"/><platformCore:totalRecords>" + n + "</platformCore:totalRecords><platformCore:customizationRefList>"
          + sb + "</platformCore:customizationRefList></getCustomizationIdResult>";
    }
    if (name.equals("getDeleted")) {
      Element filter = child(op, "getDeletedFilter");
      StringBuilder sb = new StringBuilder();
      int n = 0;
      for (String[] d : deleted) {
        if (filter != null && !matchesDeleted(filter, d)) continue;
        n++;
        sb.append("<platformCore:deletedRecord><platformCore:deletedDate>").append(d[2]).append("</platformCore:deletedDate><platformCore:record internalId=\"")
          .append(esc(d[1])).append("\" type=\"").append(esc(d[0])).append("\" xsi:type=\"platformCore:RecordRef\"/></platformCore:deletedRecord>");
      }
      // Every match comes back on one page with pageSize 1000 and totalPages 1, and the request's
      // pageIndex is ignored, whereas NetSuite pages getDeleted results.
      return "<getDeletedResult><platformCore:status isSuccess=\"true\"/><platformCore:totalRecords>" + n + "</platformCore:totalRecords><platformCore:pageSize>1000</platformCore:pageSize>"
          + "<platformCore:totalPages>1</platformCore:totalPages><platformCore:pageIndex>1</platformCore:pageIndex><platformCore:deletedRecordList>" + sb
          + "</platformCore:deletedRecordList></getDeletedResult>";
    }
    throw new Fault("unexpectedErrorFault", "INVALID_OPERATION", "The operation " + name + " is not served here.");
  }

  // ---- records

  private LinkedHashMap<String, Rec> table(String type) {
    String key = type.toLowerCase();
    LinkedHashMap<String, Rec> t = records.get(key);
    if (t == null) {
      t = new LinkedHashMap<String, Rec>();
      records.put(key, t);
    }
    return t;
  }

  private String writeAll(Call c, String verb, Element op) {
    StringBuilder sb = new StringBuilder();
    for (Element item = first(op); item != null; item = next(item)) sb.append("<writeResponse>").append(write(c, verb, item)).append("</writeResponse>");
    return sb.toString();
  }

  // Adds, updates, upserts or deletes one record; failures become an ERROR statusDetail.
  private String write(Call c, String verb, Element item) {
    try {
      Rec r;
      if (verb.equals("delete")) {
        r = find(item);
        table(r.type).remove(r.internalId);
        deleted.add(new String[] { r.type, r.internalId, now() });
      } else {
        String[] t = xsiType(item);
        String type = lowerFirst(t[1]);
        Rec existing = null;
        if (verb.equals("update")) {
          existing = find(item);
        } else if (verb.equals("upsert")) {
          if (item.getAttribute("externalId").length() == 0) throw new Fault("", "MISSING_REQD_FLD", "Upserts need an externalId.");
          for (Rec x : table(type).values()) if (x.externalId.equals(item.getAttribute("externalId"))) existing = x;
        } else if (item.getAttribute("externalId").length() > 0) {
          for (Rec x : table(type).values()) {
            if (x.externalId.equals(item.getAttribute("externalId"))) throw new Fault("", "DUP_RCRD", "A record with the external id " + x.externalId + " already exists.");
          }
        }
        if (existing == null) {
          r = new Rec();
          r.type = type;
          r.typeName = t[1];
          r.typePrefix = t[2];
          r.nsUri = t[0];
          r.internalId = String.valueOf(nextId++);
          r.externalId = item.getAttribute("externalId");
        } else {
          r = existing;
        }
        for (Element f = first(item); f != null; f = next(f)) {
          if (f.getLocalName().equals("nullFieldList")) {
            for (Element n = first(f); n != null; n = next(n)) r.fields.remove(text(n));
          } else {
            Element stored = (Element) store.importNode(f, true);
            // As NetSuite does, a reference given by externalId is resolved to the record it names.
            if (stored.getAttribute("externalId").length() > 0 && stored.getAttribute("internalId").length() == 0) stored.setAttribute("internalId", find(stored).internalId);
            r.fields.put(f.getLocalName(), stored);
          }
        }
        table(type).put(r.internalId, r);
        // As NetSuite does, each new field of a custom record type gets its internal id.
        Element fieldList = type.equals("customRecordType") ? r.fields.get("customFieldList") : null;
        for (Element cf = fieldList == null ? null : first(fieldList); cf != null; cf = next(cf))
          if (cf.getAttribute("internalId").length() == 0) cf.setAttribute("internalId", String.valueOf(nextId++));
      }
      return "<platformCore:status isSuccess=\"true\"/><baseRef internalId=\"" + esc(r.internalId) + "\"" + (r.externalId.length() > 0 ? " externalId=\"" + esc(r.externalId) + "\"" : "")
          + " type=\"" + esc(r.type) + "\" xsi:type=\"platformCore:RecordRef\"/>";
    } catch (Fault f) {
      return statusError(f);
    }
  }

  private static String statusError(Fault f) {
    return "<platformCore:status isSuccess=\"false\"><platformCore:statusDetail type=\"ERROR\"><platformCore:code>" + esc(f.code)
        + "</platformCore:code><platformCore:message>" + esc(f.getMessage()) + "</platformCore:message></platformCore:statusDetail></platformCore:status>";
  }

  // The stored record a baseRef, record or recordRef names by internalId (or externalId), with type, typeId or xsi:type.
  private Rec find(Element ref) throws Fault {
    String type = ref.getAttribute("type");
    if (type.length() == 0 && ref.getAttribute("typeId").length() > 0) type = "customRecord";
    if (type.length() == 0) {
      String local = xsiType(ref)[1];
      if (!local.endsWith("Ref")) type = lowerFirst(local);
    }
    String id = ref.getAttribute("internalId"), ext = ref.getAttribute("externalId");
    for (Map.Entry<String, LinkedHashMap<String, Rec>> t : records.entrySet()) {
      if (type.length() > 0 && !t.getKey().equalsIgnoreCase(type)) continue;
      for (Rec r : t.getValue().values()) {
        if ((id.length() > 0 && r.internalId.equals(id)) || (id.length() == 0 && ext.length() > 0 && r.externalId.equals(ext))) return r;
      }
    }
    throw new Fault("", "RCRD_DSNT_EXIST", "That record does not exist.");
  }

  private String readAll(Element op) {
    StringBuilder sb = new StringBuilder();
    for (Element ref = first(op); ref != null; ref = next(ref)) sb.append("<readResponse>").append(read(ref)).append("</readResponse>");
    return sb.toString();
  }

  private String read(Element ref) {
    try {
      return "<platformCore:status isSuccess=\"true\"/>" + recordXml("record", find(ref));
    } catch (Fault f) {
      return statusError(f);
    }
  }

  private String recordXml(String tag, Rec r) {
    StringBuilder sb = new StringBuilder("<" + tag + " xmlns:" + r.typePrefix + "=\"" + esc(r.nsUri) + "\" xsi:type=\"" + r.typePrefix + ":" + r.typeName + "\" internalId=\"" + esc(r.internalId) + "\"");
    if (r.externalId.length() > 0) sb.append(" externalId=\"").append(esc(r.externalId)).append('"');
    sb.append('>');
    DOMImplementationLS ls = (DOMImplementationLS) store.getImplementation();
    LSSerializer ser = ls.createLSSerializer();
    ser.getDomConfig().setParameter("xml-declaration", false);
    for (Element f : r.fields.values()) sb.append(ser.writeToString(f));
    return sb.append("</").append(tag).append('>').toString();
  }

  // ---- search

  private String search(Call c, Element op, Element header) throws Fault {
    Element sr = child(op, "searchRecord");
    if (sr == null) throw new Fault("", "INVALID_SEARCH", "The search has no searchRecord.");
    String searchName = xsiType(sr)[1];
    String recordType = lowerFirst(searchName.replaceAll("Search(Advanced|Basic)?$", ""));
    Element columns = child(sr, "columns");
    String savedId = attr(sr, "savedSearchId");
    if (savedId.length() > 0 || attr(sr, "savedSearchScriptId").length() > 0) {
      SavedSearch saved = null;
      for (SavedSearch s : savedSearches) if (s.internalId.equals(savedId) || s.scriptId.equals(attr(sr, "savedSearchScriptId"))) saved = s;
      if (saved == null) throw new Fault("", "INVALID_SAVED_SRCH", "The saved search " + savedId + " was not found.");
      recordType = lowerFirst(saved.searchType);
      columns = store.createElementNS(null, "columns");
      Element basic = store.createElementNS(null, "basic");
      columns.appendChild(basic);
      for (String col : saved.columns) basic.appendChild(store.createElementNS(null, col));
    }
    Element criteria = child(sr, "criteria");
    Element basic = criteria != null ? child(criteria, "basic") : child(sr, "basic") != null ? child(sr, "basic") : sr;
    List<String> types = new ArrayList<String>();
    Element typeCrit = basic == null ? null : child(basic, "type");
    if (typeCrit != null) {
      for (Element v = first(typeCrit); v != null; v = next(v)) types.add(text(v).replaceFirst("^_", "").toLowerCase());
    }
    List<Rec> found = new ArrayList<Rec>();
    for (Map.Entry<String, LinkedHashMap<String, Rec>> t : records.entrySet()) {
      boolean family = recordType.equals("transaction") || recordType.equals("item") || recordType.equals("entity");
      if (types.size() > 0 ? !types.contains(t.getKey()) : family ? !familyOf(t.getValue()).equals(recordType) : !t.getKey().equalsIgnoreCase(recordType)) continue;
      for (Rec r : t.getValue().values()) {
        if (matchesAll(criteria != null ? criteria : basic, r)) found.add(r);
      }
    }
    int pageSize = 1000;
    Element prefs = header == null ? null : child(header, "searchPreferences");
    if (prefs != null && child(prefs, "pageSize") != null) pageSize = Math.max(5, Integer.parseInt(text(child(prefs, "pageSize")).trim()));
    String id = "WEBSERVICES_" + c.user.account + "_" + (nextId++);
    // The search id and its results are kept for the life of the stub. In NetSuite a search id
    // expires, and searchMoreWithId then fails with it.
    searches.put(id, found);
    searchColumns.put(id, columns);
    searchPageSizes.put(id, pageSize);
    return page(c, id, found, columns, pageSize, 1, bodyFieldsOnly(header));
  }

  private static String familyOf(LinkedHashMap<String, Rec> t) {
    for (Rec r : t.values()) {
      if (r.nsUri.contains(".transactions.")) return "transaction";
      if (r.nsUri.contains("accounting") && r.typeName.endsWith("Item")) return "item";
      if (r.nsUri.contains("relationships") || r.nsUri.contains("employees")) return "entity";
      return "";
    }
    return "";
  }

  // The searchPreferences bodyFieldsOnly of a request (true unless given as false): records then leave out their sublists.
  private static boolean bodyFieldsOnly(Element header) {
    Element prefs = header == null ? null : child(header, "searchPreferences");
    return prefs == null || child(prefs, "bodyFieldsOnly") == null || !"false".equals(text(child(prefs, "bodyFieldsOnly")));
  }

  private String page(Call c, String id, List<Rec> found, Element columns, int pageSize, int page, boolean bodyOnly) {
    int pages = Math.max(1, (found.size() + pageSize - 1) / pageSize);
    StringBuilder sb = new StringBuilder("<platformCore:status isSuccess=\"true\"/><platformCore:totalRecords>" + found.size() + "</platformCore:totalRecords><platformCore:pageSize>"
        + pageSize + "</platformCore:pageSize><platformCore:totalPages>" + pages + "</platformCore:totalPages><platformCore:pageIndex>" + page
        + "</platformCore:pageIndex><platformCore:searchId>" + esc(id) + "</platformCore:searchId>");
    List<Rec> rows = found.subList(Math.min(found.size(), (page - 1) * pageSize), Math.min(found.size(), page * pageSize));
    if (columns == null) {
      sb.append("<platformCore:recordList>");
      for (Rec r : rows) sb.append(bodyOnly ? recordXml("platformCore:record", bodyOf(r)) : recordXml("platformCore:record", r));
      sb.append("</platformCore:recordList>");
    } else {
      sb.append("<platformCore:searchRowList>");
      for (Rec r : rows) {
        sb.append("<platformCore:searchRow xmlns:").append(r.typePrefix).append("=\"").append(esc(r.nsUri)).append("\" xsi:type=\"").append(r.typePrefix).append(':').append(r.typeName).append("SearchRow\">");
        for (Element group = first(columns); group != null; group = next(group)) {
          Rec g = group.getLocalName().endsWith("Join") ? joined(r, group.getLocalName()) : r;
          if (g == null) continue;
          sb.append("<").append(group.getLocalName()).append(">");
          for (Element col = first(group); col != null; col = next(col)) {
            String name = col.getLocalName();
            if (name.equals("customFieldList")) {
              // the record's custom fields, as search column values
              Element list = g.fields.get("customFieldList");
              sb.append("<platformCommon:customFieldList>");
              for (Element cf = list == null ? null : first(list); cf != null; cf = next(cf)) {
                Element v = child(cf, "value");
                sb.append("<platformCore:customField internalId=\"").append(esc(cf.getAttribute("scriptId"))).append("\" scriptId=\"").append(esc(cf.getAttribute("scriptId"))).append("\" xsi:type=\"platformCore:SearchColumn")
                  .append(xsiType(cf)[1].replace("CustomFieldRef", "")).append("CustomField\"><platformCore:searchValue>").append(esc(text(v))).append("</platformCore:searchValue></platformCore:customField>");
              }
              sb.append("</platformCommon:customFieldList>");
              continue;
            }
            String value = name.equals("internalId") ? g.internalId : name.equals("externalId") ? g.externalId : fieldText(g, name);
            Element f = g.fields.get(name);
            boolean ref = name.equals("internalId") || name.equals("externalId") || (f != null && f.hasAttribute("internalId"));
            String refId = name.equals("externalId") ? g.externalId : f == null ? g.internalId : f.getAttribute("internalId");
            if ((ref ? refId : value).length() == 0) continue; // a row leaves out the columns the record has no value for
            sb.append("<platformCommon:").append(name).append(">");
            if (ref) sb.append("<platformCore:searchValue internalId=\"").append(esc(refId)).append("\"/>");
            else sb.append("<platformCore:searchValue>").append(esc(value)).append("</platformCore:searchValue>");
            sb.append("</platformCommon:").append(name).append(">");
          }
          sb.append("</").append(group.getLocalName()).append(">");
        }
        sb.append("</platformCore:searchRow>");
      }
      sb.append("</platformCore:searchRowList>");
    }
    return sb.toString();
  }

  // The criteria's fields all match the record; a criteria element's basic the record itself, each join the record it names.
  private boolean matchesAll(Element criteria, Rec r) {
    for (Element crit = first(criteria); crit != null; crit = next(crit)) {
      String field = crit.getLocalName();
      if (field.equals("basic") || field.endsWith("Join")) {
        Rec j = field.equals("basic") ? r : joined(r, field);
        if (!matchesAll(crit, j != null ? j : NO_RECORD)) return false;
        continue;
      }
      if (field.equals("type") || field.equals("columns")) continue;
      if (field.equals("customFieldList")) {
        for (Element cf = first(crit); cf != null; cf = next(cf)) {
          Element stored = customField(r, attr(cf, "scriptId").length() > 0 ? attr(cf, "scriptId") : attr(cf, "internalId"));
          Element v = stored == null ? null : child(stored, "value");
          if (!matches(cf, v == null ? "" : v.hasAttribute("internalId") ? v.getAttribute("internalId") : text(v), v != null && v.hasAttribute("internalId"))) return false;
        }
        continue;
      }
      String value;
      boolean isRef = false;
      if (field.equals("internalId") || field.equals("internalIdNumber")) {
        value = r.internalId;
        isRef = field.equals("internalId");
      } else if (field.equals("externalId") || field.equals("externalIdString")) {
        value = r.externalId;
        isRef = field.equals("externalId");
      } else {
        Element f = r.fields.get(field);
        isRef = f != null && f.hasAttribute("internalId");
        value = f == null ? "" : isRef ? f.getAttribute("internalId") : text(f);
      }
      if (!matches(crit, value, isRef)) return false;
    }
    return true;
  }

  // The joined record of a record that names none: NetSuite joins outer, so its fields are empty.
  private static final Rec NO_RECORD = new Rec();
  static {
    NO_RECORD.internalId = NO_RECORD.externalId = "";
  }

  // The record a join names from the given one: the record of its field (salesRepJoin: salesRep), or of its entity (customerJoin of a transaction).
  private Rec joined(Rec r, String join) {
    Element ref = r.fields.get(join.substring(0, join.length() - "Join".length()));
    ref = ref != null ? ref : r.fields.get("entity");
    try {
      return ref == null ? null : find(ref);
    } catch (Fault f) {
      return null;
    }
  }

  private Element customField(Rec r, String id) {
    Element list = r.fields.get("customFieldList");
    for (Element cf = list == null ? null : first(list); cf != null; cf = next(cf)) {
      if (id.equals(cf.getAttribute("scriptId")) || id.equals(cf.getAttribute("internalId"))) return cf;
    }
    return null;
  }

  // One criterion: its operator (in any namespace) over searchValue/searchValue2; boolean fields have none.
  private boolean matches(Element crit, String value, boolean isRef) {
    String op = attr(crit, "operator");
    List<String> values = new ArrayList<String>();
    String second = null;
    for (Element v = first(crit); v != null; v = next(v)) {
      if (v.getLocalName().equals("searchValue")) values.add(isRef || attr(v, "internalId").length() > 0 ? attr(v, "internalId") : text(v));
      if (v.getLocalName().equals("searchValue2")) second = text(v);
    }
    if (values.isEmpty() && attr(crit, "internalId").length() > 0) values.add(attr(crit, "internalId"));
    else if (values.isEmpty() && crit.getFirstChild() != null && first(crit) == null) values.add(text(crit));
    String a = values.isEmpty() ? "" : values.get(0);
    String lv = value.toLowerCase(), la = a.toLowerCase();
    // An unset boolean field is false.
    if (op.length() == 0 && value.length() == 0 && la.equals("false")) return true;
    if (op.length() == 0 || op.equals("is") || op.equals("on") || op.equals("equalTo")) return op.equals("equalTo") ? compare(value, a) == 0 : lv.equals(la);
    if (op.equals("isNot") || op.equals("notOn") || op.equals("notEqualTo")) return op.equals("notEqualTo") ? compare(value, a) != 0 : !lv.equals(la);
    if (op.equals("contains")) return lv.contains(la);
    if (op.equals("doesNotContain")) return !lv.contains(la);
    if (op.equals("startsWith")) return lv.startsWith(la);
    if (op.equals("doesNotStartWith")) return !lv.startsWith(la);
    if (op.equals("empty")) return value.length() == 0;
    if (op.equals("notEmpty")) return value.length() > 0;
    if (op.equals("anyOf")) return values.contains(value) || values.isEmpty();
    if (op.equals("noneOf")) return !values.contains(value);
    if (value.length() == 0) return false;
    if (op.equals("greaterThan") || op.equals("after")) return compare(value, a) > 0;
    if (op.equals("greaterThanOrEqualTo") || op.equals("onOrAfter")) return compare(value, a) >= 0;
    if (op.equals("lessThan") || op.equals("before")) return compare(value, a) < 0;
    if (op.equals("lessThanOrEqualTo") || op.equals("onOrBefore")) return compare(value, a) <= 0;
    if (op.equals("between") || op.equals("within")) return compare(value, a) >= 0 && second != null && compare(value, second) <= 0;
    return false;
  }

  // Numbers compare as numbers, anything else (dates in ISO form) as text.
  private static int compare(String x, String y) {
    try {
      return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
    } catch (NumberFormatException e) {
      return x.compareTo(y);
    }
  }

  // A record without its sublists (fields named ...List other than customFieldList).
  private static Rec bodyOf(Rec r) {
    Rec body = new Rec();
    body.type = r.type;
    body.typeName = r.typeName;
    body.typePrefix = r.typePrefix;
    body.nsUri = r.nsUri;
    body.internalId = r.internalId;
    body.externalId = r.externalId;
    for (Map.Entry<String, Element> f : r.fields.entrySet()) {
      if (!f.getKey().endsWith("List") || f.getKey().equals("customFieldList")) body.fields.put(f.getKey(), f.getValue());
    }
    return body;
  }

  // getDeletedFilter fields take an unqualified operator attribute, as NetSuite's schema has it.
  private boolean matchesDeleted(Element filter, String[] d) throws Fault {
    for (Element crit = first(filter); crit != null; crit = next(crit)) {
      for (int i = 0; i < crit.getAttributes().getLength(); i++) {
        Node a = crit.getAttributes().item(i);
        if ("operator".equals(a.getLocalName()) && a.getNamespaceURI() != null) {
          throw new Fault("unexpectedErrorFault", "INVALID_XML", "org.xml.sax.SAXException: Invalid attribute " + a.getNodeName() + " on " + crit.getLocalName() + ".");
        }
      }
      String v = crit.getLocalName().equals("deletedDate") ? d[2] : crit.getLocalName().equals("type") ? d[0] : null;
      if (v != null && !matches(crit, v, false)) return false;
    }
    return true;
  }

  // ---- XML helpers

  private static Element first(Node n) {
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
    return null;
  }

  private static Element next(Element e) {
    for (Node c = e.getNextSibling(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
    return null;
  }

  private static Element child(Element e, String local) {
    for (Element c = first(e); c != null; c = next(c)) if (local.equals(c.getLocalName())) return c;
    return null;
  }

  private static String text(Element e) {
    return e == null ? "" : e.getTextContent().trim();
  }

  private static String fieldText(Rec r, String name) {
    return text(r.fields.get(name));
  }

  // An attribute by local name, in any namespace.
  private static String attr(Element e, String local) {
    for (int i = 0; i < e.getAttributes().getLength(); i++) {
      Node a = e.getAttributes().item(i);
      String n = a.getLocalName() != null ? a.getLocalName() : a.getNodeName();
      if (n.equals(local)) return a.getNodeValue();
    }
    return "";
  }

  // {namespace uri, local name, prefix} of the element's xsi:type.
  private static String[] xsiType(Element e) {
    String t = e.getAttributeNS(XSI_NS, "type");
    int colon = t.indexOf(':');
    String prefix = colon < 0 ? null : t.substring(0, colon);
    String uri = e.lookupNamespaceURI(prefix);
    return new String[] { uri == null ? "" : uri, t.substring(colon + 1), prefix == null || prefix.startsWith("platform") ? "recNs" : prefix };
  }

  private static String lowerFirst(String s) {
    return s.length() == 0 ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  private static String now() {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date());
  }

  private static String esc(Object o) {
    return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
