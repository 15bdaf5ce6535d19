package ZaldaRia;

import java.util.Vector;

/**
 * Plain holder for connection settings. Every string field starts as "" rather than null, but the
 * setters store whatever is passed, null included.
 */
public class ConnectionConfig {
  private byte []  seed = StringUtils.emptyBytes;
  private int port = 0;
  private String host = "";
  private String database = "";
  private String user = "";
  private String password = "";
  private String charset = "";
  private String protocol = "";
  private String provider = "";
  private String serverVersion = "";
  private String schema = "";
  private String catalog = "";
  private String url = "";
  private String driverName = "";
  private String authToken = "";
  private boolean enabled = false;
  private Vector options = new Vector();

  /**
   * Package-private, so only classes in ZaldaRia can create one.
   */
  ConnectionConfig() {
  }
  /**
   * Returns the stored array itself, so changes the caller makes to it alter this config.
   */
  public byte[] getSeed() {
    return seed;
  }
  public void setSeed(byte[] seed) {
    this.seed = StringUtils.copyOf(seed);
  }
  public String getHost() {
    return host;
  }
  public void setHost(String host) {
    this.host = host;
  }
  public String getDatabase() {
    return database;
  }
  public void setDatabase(String database) {
    this.database = database;
  }
  /**
   * Returns the live Vector; options added by callers change this config directly.
   */
  public Vector getOptions() {
    return options;
  }
  /**
   * Keeps the caller's Vector, so later changes to it show up here.
   */
  public void setOptions(Vector options) {
    this.options = options;
  }
  public String getUser() {
    return user;
  }
  public void setUser(String user) {
    this.user = user;
  }
  public String getPassword() {
    return password;
  }
  public void setPassword(String password) {
    this.password = password;
  }
  public String getCharset() {
    return charset;
  }
  public void setCharset(String charset) {
    this.charset = charset;
  }
  public int getPort() {
    return port;
  }
  public void setPort(int port) {
    this.port = port;
  }
  public String getProtocol(){
    return this.protocol;
  }
  public void setProtocol(String protocol){
    this.protocol = protocol;
  }
  public String getProvider(){
    return this.provider;
  }
  public void setProvider(String provider){
    this.provider = provider;
  }
  public String getServerVersion() {
    return serverVersion;
  }
  public void setServerVersion(String serverVersion) {
    this.serverVersion = serverVersion;
  }
  public String getSchema() {
    return schema;
  }
  public void setSchema(String schema) {
    this.schema = schema;
  }
  public String getCatalog() {
    return catalog;
  }
  public void setCatalog(String catalog) {
    this.catalog = catalog;
  }
  public String getUrl() {
    return url;
  }
  public void setUrl(String url) {
    this.url = url;
  }
  public String getAuthToken() {
    return authToken;
  }
  public void setAuthToken(String authToken) {
    this.authToken = authToken;
  }
  public String getDriverName() {
    return driverName;
  }
  public void setDriverName(String driverName) {
    this.driverName = driverName;
  }
  public boolean isEnabled() {
    return enabled;
  }
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
