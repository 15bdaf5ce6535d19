/*
 * Sends one HTTP request at a time through HttpURLConnection, configured from a settings row.
 * request picks the route with createProxy, swaps in a pinned trust manager with configureSsl for
 * HTTPS, applies timeouts and proxy credentials, and writes the body. It then keeps the status,
 * headers and body on the object for the getters to read. Settings are read again on every call,
 * and request headers carry over from one call to the next.
 */
package ZaldaRia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** HTTP(S) client on JSSE: sslcert decides which server certificate is accepted; proxy, firewall, timeout and logfile settings apply. */
public class HttpTransport {

  /**
   * Read only through setting, which trims each value and turns a missing one into "".
   */
  protected ResultRow settings;
  /**
   * Keeps insertion order; each header set here is sent on every later request until it is
   * overwritten.
   */
  protected LinkedHashMap<String, String> requestHeaders = new LinkedHashMap<String, String>();
  /**
   * Comes from the last request that got a response; it is null before the first one.
   */
  protected Map<String, List<String>> responseHeaders;
  protected int responseCode;
  protected String responseText = "";
  protected boolean disposed = false;

  public HttpTransport(ResultRow settings) {
    // A null row becomes an empty one, so every setting then reads as "".
    this.settings = settings == null ? new ResultRow() : settings;
  }

  public void setRequestHeader(String name, String value) {
    requestHeaders.put(name, value);
  }

  public String get(String url) throws ConnectorException {
    return request("GET", url, null, null);
  }

  public String post(String url, String contentType, String body) throws ConnectorException {
    return request("POST", url, contentType, body);
  }

  public String getResponseText() {
    return responseText;
  }

  // The values of a response header (e.g. every Set-Cookie).
  public List<String> getResponseHeaders(String name) {
    // Names match without regard to case, and the null key that HttpURLConnection uses for the
    // status line is skipped. An empty Vector comes back when the header is absent or no request
    // has run yet.
    if (responseHeaders != null) {
      for (Map.Entry<String, List<String>> h : responseHeaders.entrySet()) {
        if (h.getKey() != null && h.getKey().equalsIgnoreCase(name)) return h.getValue();
      }
    }
    return new java.util.Vector<String>();
  }

  public boolean isDisposed() {
    return disposed;
  }

  public void dispose() {
    // Only sets the flag; request already closes its connection in its finally block.
    disposed = true;
  }

  private String setting(String name) {
    String v = settings.getValue(name);
    return v == null ? "" : v.trim();
  }

  // Sends the request; a status other than 2xx throws, keeping the response text.
  protected String request(String method, String url, String contentType, String body) throws ConnectorException {
    // Cleared first so that a failed request does not leave the previous response readable.
    responseText = "";
    responseCode = 0;
    log(1, method + " " + url);
    HttpURLConnection conn = null;
    try {
      URL u = new URL(url);
      conn = (HttpURLConnection) u.openConnection(createProxy());
      if (conn instanceof HttpsURLConnection) configureSsl((HttpsURLConnection) conn);
      // timeout is in seconds with a default of 60, so 60000 ms, applied both to connecting and to
      // each read.
      int timeout = StringUtils.toInt(setting("timeout"), 60) * 1000;
      conn.setConnectTimeout(timeout);
      conn.setReadTimeout(timeout);
      conn.setRequestMethod(method);
      conn.setUseCaches(false);
      if (!StringUtils.isNullOrEmpty(setting("proxy_server"))) {
        // proxy_authtoken is sent as it stands. Otherwise Basic is built from user:password ("u"
        // and "p" give "Basic dTpw") unless proxy_authscheme is NONE.
        if (!StringUtils.isNullOrEmpty(setting("proxy_authtoken"))) {
          conn.setRequestProperty("Proxy-Authorization", setting("proxy_authtoken"));
        } else if (!StringUtils.isNullOrEmpty(setting("proxy_user")) && !"NONE".equalsIgnoreCase(setting("proxy_authscheme"))) {
          conn.setRequestProperty("Proxy-Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((setting("proxy_user") + ":" + setting("proxy_password")).getBytes("UTF-8")));
        }
      }
      // Custom headers are set after the proxy header, so one named Proxy-Authorization replaces
      // it.
      for (Map.Entry<String, String> h : requestHeaders.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
      if (body != null) {
        // The body is sent as UTF-8 bytes; Content-Type is added only when the caller gives one.
        byte[] data = body.getBytes("UTF-8");
        conn.setDoOutput(true);
        if (contentType != null) conn.setRequestProperty("Content-Type", contentType);
        log(3, "Request headers: " + requestHeaders);
        log(2, "Request body:\r\n" + body);
        OutputStream out = conn.getOutputStream();
        out.write(data);
        out.close();
      }
      // getResponseCode sends the request if it has not gone yet and waits for the status line.
      responseCode = conn.getResponseCode();
      responseHeaders = conn.getHeaderFields();
      // Status 400 and above is read from getErrorStream, which can be null when there is no body;
      // that case gives "".
      InputStream in = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
      responseText = in == null ? "" : readAll(in);
      log(1, "Response: " + responseCode + " " + conn.getResponseMessage());
      log(3, "Response headers: " + responseHeaders);
      log(2, "Response body:\r\n" + responseText);
      // Any status outside 200 to 299 throws. For 404 the code is "404", while responseText keeps
      // the error body and responseCode stays 404 for the caller to inspect.
      if (responseCode < 200 || responseCode >= 300) {
        throw new ConnectorException(String.valueOf(responseCode), "HTTP " + responseCode + ": " + conn.getResponseMessage());
      }
      return responseText;
    } catch (ConnectorException ex) {
      // Rethrown as it is, so the status error is not wrapped again under code "HTTP".
      throw ex;
    } catch (Exception ex) {
      log(1, "Error: " + ex);
      // Every other failure, such as a bad URL, a refused connection, a timeout or a rejected
      // certificate, becomes code "HTTP" with the exception's message.
      throw new ConnectorException("HTTP", StringUtils.getMessage(ex));
    } finally {
      // disconnect runs on success and on every error path.
      if (conn != null) conn.disconnect();
    }
  }

  private static String readAll(InputStream in) throws java.io.IOException {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] b = new byte[8192];
    int n;
    while ((n = in.read(b)) > 0) buf.write(b, 0, n);
    in.close();
    // The whole body is decoded as UTF-8, whatever charset the response declares.
    return new String(buf.toByteArray(), "UTF-8");
  }

  private void log(int level, String message) {
    // Nothing is logged without logfile. verbosity defaults to 1: level 1 covers the request line,
    // status and errors, level 2 the bodies, and level 3 the headers.
    if (StringUtils.isNullOrEmpty(setting("logfile"))) return;
    if (StringUtils.toInt(setting("verbosity"), 1) >= level) FileLogger.forFile(setting("logfile"), setting("maxlogfilesize")).log(level, message);
  }

  // The proxy server, else a firewall (TUNNEL through an HTTP proxy, SOCKS4/5), else a direct connection.
  protected Proxy createProxy() {
    String fwType = setting("firewall_type").toUpperCase();
    // proxy_server wins over every firewall setting.
    if (!StringUtils.isNullOrEmpty(setting("proxy_server"))) {
      // an HTTPS request's tunnel (CONNECT) takes no request headers: the proxy's credentials go through the Authenticator
      if (StringUtils.isNullOrEmpty(setting("proxy_authtoken")) && !"NONE".equalsIgnoreCase(setting("proxy_authscheme")))
        authenticate(setting("proxy_user"), setting("proxy_password"));
      // proxy_port defaults to 80.
      return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(setting("proxy_server"), StringUtils.toInt(setting("proxy_port"), 80)));
    }
    // A firewall needs both a server and a type other than empty or NONE.
    if (!StringUtils.isNullOrEmpty(setting("firewall_server")) && !fwType.equals("") && !fwType.equals("NONE")) {
      authenticate(setting("firewall_user"), setting("firewall_password"));
      boolean tunnel = fwType.equals("TUNNEL");
      // TUNNEL goes through an HTTP proxy with a default port of 80. Any other type, such as
      // SOCKS4 or SOCKS5, uses a SOCKS proxy with a default port of 1080.
      return new Proxy(tunnel ? Proxy.Type.HTTP : Proxy.Type.SOCKS,
          new InetSocketAddress(setting("firewall_server"), StringUtils.toInt(setting("firewall_port"), tunnel ? 80 : 1080)));
    }
    return Proxy.NO_PROXY;
  }

  static {
    // the JDK leaves Basic out of proxy tunnels unless this property, read when its HTTP client first loads, names other schemes
    if (System.getProperty("jdk.http.auth.tunneling.disabledSchemes") == null)
      System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
  }

  private static void authenticate(final String user, final String password) {
    if (!StringUtils.isNullOrEmpty(user)) {
      // Authenticator.setDefault is process-wide, so these credentials replace any earlier ones
      // for every connection in the JVM. Nothing is set when user is empty.
      Authenticator.setDefault(new Authenticator() {
        protected PasswordAuthentication getPasswordAuthentication() {
          // password is never null here, because setting turns a missing value into "".
          return new PasswordAuthentication(user, password.toCharArray());
        }
      });
    }
  }

  // sslcert empty or TRUSTED: the JDK's trusted authorities decide. Otherwise only the given certificate is accepted.
  protected void configureSsl(HttpsURLConnection conn) throws Exception {
    final String accepted = setting("sslcert");
    if (accepted.equals("") || accepted.equalsIgnoreCase("TRUSTED")) return;
    TrustManager pinned = new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Only server certificates are checked on this client connection; the client-side check
        // just refuses.
        throw new CertificateException("Client certificates are not checked here.");
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Only chain[0], the server's own certificate, is compared with sslcert; the rest of the
        // chain is not examined by this manager.
        if (chain == null || chain.length == 0 || !isAccepted(chain[0], accepted)) {
          throw new CertificateException("The server certificate was not accepted: " + (chain == null || chain.length == 0 ? "none" : chain[0].getSubjectX500Principal().getName()));
        }
      }

      public X509Certificate[] getAcceptedIssuers() {
        // No issuers are listed, because acceptance rests on the one certificate and not on any
        // authority.
        return new X509Certificate[0];
      }
    };
    SSLContext ssl = SSLContext.getInstance("TLS");
    // Null key managers mean no client certificate is offered; a null random source lets the JDK
    // choose its default.
    ssl.init(null, new TrustManager[] { pinned }, null);
    conn.setSSLSocketFactory(ssl.getSocketFactory());
    // The certificate itself is accepted, whatever host name it was issued to.
    conn.setHostnameVerifier(new HostnameVerifier() {
      public boolean verify(String host, SSLSession session) {
        return true;
      }
    });
  }

  // Whether the certificate is the one given as PEM text, a certificate file, an MD5 or SHA1 thumbprint, or its public key.
  static boolean isAccepted(X509Certificate cert, String accepted) throws CertificateException {
    byte[] encoded = cert.getEncoded();
    // Inline PEM text may hold several certificates, and a match with any one of them is enough.
    if (accepted.contains("-----BEGIN CERTIFICATE")) {
      return containsCertificate(accepted.getBytes(), encoded);
    }
    File f = new File(accepted);
    // An existing file holding a PEM public key is compared as a key; otherwise it is read as one
    // or more certificates in PEM or DER form.
    if (f.isFile()) {
      try {
        byte[] data = Files.readAllBytes(f.toPath());
        if (new String(data, "ISO-8859-1").contains("-----BEGIN PUBLIC KEY")) return isPublicKey(new String(data, "ISO-8859-1"), cert);
        return containsCertificate(data, encoded);
      } catch (java.io.IOException ex) {
        throw new CertificateException(ex.getMessage());
      }
    }
    // Separators are removed first. "AB:CD:..." with 16 pairs leaves 32 hex digits and is compared
    // as MD5; with 20 pairs it leaves 40 and is compared as SHA-1.
    String hex = accepted.replace(":", "").replace(" ", "").replace("-", "");
    try {
      if (hex.matches("[0-9a-fA-F]{32}")) return hex.equalsIgnoreCase(hexOf(MessageDigest.getInstance("MD5").digest(encoded)));
      if (hex.matches("[0-9a-fA-F]{40}")) return hex.equalsIgnoreCase(hexOf(MessageDigest.getInstance("SHA-1").digest(encoded)));
    } catch (java.security.NoSuchAlgorithmException ex) {
      throw new CertificateException(ex.getMessage());
    }
    // Anything else is taken as a base64 public key, with or without PEM armour lines.
    return isPublicKey(accepted, cert);
  }

  private static String hexOf(byte[] data) {
    StringBuilder sb = new StringBuilder();
    // Two lowercase hex digits per byte; the & 0xff keeps negative bytes from printing as ffffff..
    // prefixes.
    for (byte b : data) sb.append(String.format("%02x", b & 0xff));
    return sb.toString();
  }

  private static boolean containsCertificate(byte[] data, byte[] encoded) {
    try {
      // generateCertificates reads every certificate in the data, PEM or DER.
      Collection<? extends java.security.cert.Certificate> certs = CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data));
      for (java.security.cert.Certificate c : certs) {
        if (Arrays.equals(c.getEncoded(), encoded)) return true;
      }
    } catch (Exception ex) {
      // Data that cannot be parsed counts as no match rather than an error.
      return false;
    }
    return false;
  }

  private static boolean isPublicKey(String text, X509Certificate cert) {
    // The armour lines and all whitespace are removed, leaving the base64 of a DER public key,
    // which is compared byte for byte with getPublicKey().getEncoded().
    String b64 = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
    try {
      return Arrays.equals(java.util.Base64.getDecoder().decode(b64), cert.getPublicKey().getEncoded()) && b64.length() > 0;
    } catch (Exception ex) {
      // Invalid base64 counts as no match.
      return false;
    }
  }
}
