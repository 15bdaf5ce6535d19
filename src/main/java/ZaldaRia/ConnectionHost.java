package ZaldaRia;

import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The owner of connections and of a path-recording listener: its proxy settings, the paths the listener recorded,
 * a transcript of the connections' data, their last status and their log (java.util.logging).
 */
class ConnectionHost {
  private static final Logger LOG = Logger.getLogger("ZaldaRia.ConnectionHost");

  private final String proxyHost;
  private final int proxyPort;
  private final String proxyUser;
  private final String proxyPassword;
  final List<String> paths = new Vector<String>();
  final List<String> transcript = new Vector<String>();
  volatile String status = "";

  public ConnectionHost() {
    this(null, 0, null, null);
  }

  public ConnectionHost(String proxyHost, int proxyPort, String proxyUser, String proxyPassword) {
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
    this.proxyUser = proxyUser;
    this.proxyPassword = proxyPassword;
  }

  public boolean useProxy() {
    return !StringUtils.isEmpty(proxyHost);
  }

  public String getProxyHost() {
    return proxyHost;
  }

  public int getProxyPort() {
    return proxyPort;
  }

  public String getProxyUser() {
    return proxyUser;
  }

  public String getProxyPassword() {
    return proxyPassword;
  }

  /** Lets the connections' threads run while the caller waits. */
  public void doEvents() {
    Thread.yield();
  }

  /** A path a listener connection requested. */
  public void addPath(String connectionId, String path) {
    paths.add(path);
  }

  public void fireData(byte[] data, String peer, String text, String description, boolean[] handled) {
    transcript.add(description + ": " + text);
  }

  public void fireStatus(String message) {
    status = message;
  }

  public void fireLog(LogLevel level, Object target, Object arg) {
    LOG.log(level == LogLevel.ERROR ? Level.WARNING : Level.FINE, target + ": " + arg);
  }
}
