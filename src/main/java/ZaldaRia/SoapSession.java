package ZaldaRia;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** A SOAP 1.1 exchange with NetSuite: header, body, namespaces and cookies posted over HttpTransport; a Fault becomes the error "Error Code: {code}\r\n{faultstring}". */
public class SoapSession {

  /**
   * Only one of config and context is set, by whichever constructor ran.
   */
  protected OperationBase.Settings config;
  protected RequestContext context;
  protected ResultRow options = new ResultRow();
  protected String url = "";
  protected String action = "";
  protected String namespace = "";
  protected String header = "";
  protected String body = "";
  protected String response = "";
  protected boolean failOnError = true;
  protected LinkedHashMap<String, String> namespaces = new LinkedHashMap<String, String>();
  protected LinkedHashMap<String, String> cookies = new LinkedHashMap<String, String>();
  protected Vector<String> responseCookies = new Vector<String>();

  public SoapSession(OperationBase.Settings config) {
    this.config = config;
  }

  public SoapSession(RequestContext context) {
    this.context = context;
  }

  /**
   * Clears the message and cookies but keeps options, failOnError and the constructor's config or
   * context.
   */
  public void reset() {
    url = "";
    action = "";
    namespace = "";
    header = "";
    body = "";
    response = "";
    namespaces.clear();
    cookies.clear();
    responseCookies.clear();
  }

  public void initialize() {
    reset();
  }

  /**
   * Name and value are trimmed; a repeated name replaces its earlier value.
   */
  public void setCookie(String name, String value) {
    cookies.put(name.trim(), value.trim());
  }

  /**
   * Declaration order is kept in the envelope; a repeated prefix replaces its URI.
   */
  public void addNamespace(String prefix, String uri) {
    namespaces.put(prefix, uri);
  }

  /**
   * Raw XML is appended unescaped, so it must already be well formed.
   */
  public void addHeader(String xml) {
    header += xml;
  }

  public String getHeader() {
    return header;
  }

  public void setHeader(String xml) {
    header = xml;
  }

  public String getHeaderXml() { return getHeader(); }
  public String getSoapHeader() { return getHeader(); }
  public void setHeaderXml(String xml) { setHeader(xml); }
  public void setSoapHeader(String xml) { setHeader(xml); }

  public void setBody(String xml) {
    body = xml;
  }

  public void appendBody(String xml) {
    body += xml;
  }

  public void setBodyXml(String xml) { setBody(xml); }
  public void setMessageBody(String xml) { setBody(xml); }
  public void setSoapBody(String xml) { setBody(xml); }

  public void setAction(String action) {
    this.action = action;
  }

  public void setOperation(String action) { setAction(action); }
  public void setOperationName(String action) { setAction(action); }
  public void setSoapAction(String action) { setAction(action); }

  // The namespace unqualified body elements belong to.
  public void setNamespace(String uri) {
    namespace = uri;
  }

  public void setTargetNamespace(String uri) {
    setNamespace(uri);
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setFailOnError(boolean failOnError) {
    this.failOnError = failOnError;
  }

  // Settings that override the connection's for this exchange.
  public void applySettings(ResultRow settings) {
    if (settings != null) options.addAll(settings);
  }

  public void setRequestOptions(ResultRow settings) {
    applySettings(settings);
  }

  protected ResultRow getSettings() {
    // Context values are used only when there is no config; options set on this session are added
    // last.
    ResultRow all = config != null ? config.getSettings() : new ResultRow();
    if (config == null && context != null) all.addAll(context.getRow());
    all.addAll(options);
    return all;
  }

  // The URL set, or {webservicesurl}; a bare host gets the path /services/NetSuitePort_{version}.
  protected String getTarget(ResultRow settings) {
    String target = StringUtils.isNullOrEmpty(url) ? settings.getValue("webservicesurl") : url;
    if (StringUtils.isNullOrEmpty(target)) target = "";
    if (!target.startsWith("https://") && !target.startsWith("http://")) target = "https://" + target;
    String rest = target.substring(target.indexOf("//") + 2);
    // The path is added only when nothing follows the host but at most one trailing slash.
    if (rest.indexOf('/') < 0 || rest.endsWith("/") && rest.indexOf('/') == rest.length() - 1) {
      String version = settings.getValue("version");
      target = (target.endsWith("/") ? target.substring(0, target.length() - 1) : target) + "/services/NetSuitePort_" + (StringUtils.isNullOrEmpty(version) ? "2013_1" : version);
    }
    return target;
  }

  public String buildEnvelope() {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
    sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
    for (Map.Entry<String, String> ns : namespaces.entrySet()) {
      sb.append(" xmlns:").append(ns.getKey()).append("=\"").append(StringUtils.escapeXml(ns.getValue())).append('"');
    }
    // Header and body are inserted raw; only namespace URIs are escaped.
    sb.append(">\r\n  <soapenv:Header>\r\n").append(header).append("  </soapenv:Header>\r\n  <soapenv:Body");
    if (!StringUtils.isNullOrEmpty(namespace)) sb.append(" xmlns=\"").append(StringUtils.escapeXml(namespace)).append('"');
    sb.append(">\r\n").append(body).append("\r\n  </soapenv:Body>\r\n</soapenv:Envelope>\r\n");
    return sb.toString();
  }

  // Posts the envelope and returns the response; a Fault throws when failOnError is set, else it is returned.
  public String send() throws ConnectorException {
    ResultRow settings = getSettings();
    HttpTransport http = new HttpTransport(settings);
    // The SOAPAction value is sent in double quotes, as SOAP 1.1 expects.
    http.setRequestHeader("SOAPAction", "\"" + action + "\"");
    if (cookies.size() > 0) {
      StringBuilder c = new StringBuilder();
      for (Map.Entry<String, String> e : cookies.entrySet()) {
        // Cookies are joined as "a=1; b=2" in the order set.
        if (c.length() > 0) c.append("; ");
        c.append(e.getKey()).append('=').append(e.getValue());
      }
      http.setRequestHeader("Cookie", c.toString());
    }
    try {
      response = http.post(getTarget(settings), "text/xml; charset=utf-8", buildEnvelope());
    } catch (ConnectorException ex) {
      response = http.getResponseText();
      // Only a failed response containing "Fault" is kept; with failOnError off it is returned as
      // the response.
      if (response == null || response.indexOf("Fault") < 0) throw ex;
      if (failOnError) throw new ConnectorException(ex.getCode(), getFaultMessage(response));
    } finally {
      // Set-Cookie values are kept even when the post fails, before the transport is disposed.
      List<String> setCookies = http.getResponseHeaders("Set-Cookie");
      responseCookies = new Vector<String>(setCookies);
      http.dispose();
    }
    return response;
  }

  public String execute() throws ConnectorException {
    return send();
  }

  public String post(String url) throws ConnectorException {
    setUrl(url);
    return send();
  }

  public String getResponse() {
    return response;
  }

  // The raw Set-Cookie values of the last response.
  public Vector<String> getCookies() {
    return responseCookies;
  }

  /**
   * Returns "" if the response does not parse; the code prefix is added only when the first detail
   * element has one.
   */
  protected static String getFaultMessage(String response) {
    String msg = "";
    try {
      XPathReader document = new XPathReader();
      document.parse(response);
      document.setXPath("/Envelope/Body/Fault/faultstring");
      msg = document.getText();
      if (document.hasXPath("/Envelope/Body/Fault/detail/[1]/code")) {
        document.setXPath("/Envelope/Body/Fault/detail/[1]/code");
        msg = "Error Code: " + document.getText() + "\r\n" + msg;
      }
    } catch (Exception ignored) {
    }
    return msg;
  }
}
