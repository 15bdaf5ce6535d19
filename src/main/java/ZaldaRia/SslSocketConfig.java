/*
 * Wraps an already connected plain socket in an SSLSocket and drives its setup. connect calls
 * initSocket, which builds and caches an SSLContext and limits protocols through the
 * enabledProtocols bit mask. applyCipherSuites then picks and orders the suites, and
 * performHandshake runs the handshake inline or on a worker thread. Completion and errors pass
 * through the shared lock and a finished flag. Certificates rejected by the JDK trust manager go
 * to overridable check hooks that may accept them, and the key store, key store type and SSL
 * context setters reset the cached context.
 */
package ZaldaRia;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SslSocketConfig extends SocketHandler {
    /**
     * Each protocol name pairs by index with the bit mask at the same position in protocolMasks.
     */
    static final String[] protocols = {"TLSv1", "TLSv1.1", "TLSv1.2", "SSLv3", "SSLv2Hello", ""};

    /**
     * initSocket tests these masks against enabledProtocols; a protocol counts as enabled if any
     * of its bits is set.
     */
    static final int[] protocolMasks =
    { 192, 768, 3072,
    48,  12,  3
  };

  protected String protocol = "TLS";
  protected String keyStoreType = "";
  protected boolean requireAuth = false;
  protected boolean useEnabledOnly;
  protected String keyManagerAlgorithm = "SunX509";
  /**
   * This is initialized from keyManagerAlgorithm, so both start as SunX509.
   */
  protected String trustManagerAlgorithm = keyManagerAlgorithm;
  protected String keyAlias = "";

  protected int minKeyBits;

  /**
   * 4032 = 192 + 768 + 3072, so by default only TLSv1, TLSv1.1 and TLSv1.2 are enabled.
   */
  protected int enabledProtocols = 4032;
  /**
   * A first entry of "*" means the socket's own suite list is used; see getEnabledSuites.
   */
  protected String[] cipherSuites = {"*"};
  protected KeyStoreSource keyStore = null, trustStore = null;
  protected SocketHandler parent;
  protected Socket socket;
  protected SSLSocket sslSocket;
  /**
   * When set, this source supplies both the key and the trust managers, overriding keyStore and
   * trustStore.
   */
  protected KeyStoreSource sslContext = null;
  private SSLContext context;

  SslSocketConfig(SocketHandler parent, Object notify) {
    super(notify);
    this.parent = parent;
    // Wildcard suites come from the socket's enabled list when javaVersion is at least 5.0, and
    // from its supported list otherwise.
    useEnabledOnly = (javaVersion >= 5.0);
  }

  SslSocketConfig() throws Exception {
    super(null);
    this.parent = null;
  }

  /**
   * Estimates a suite's key size. A few ciphers after _WITH_ give fixed sizes, then the last
   * numeric token after the cipher name wins. SSL_RSA_WITH_RC4_128_MD5 gives 128, and
   * SSL_RSA_WITH_3DES_EDE_CBC_SHA gives 168. TLS_RSA_WITH_AES_256_CBC_SHA has no listed cipher, so
   * the whole name is scanned and gives 256. Names without _WITH_ give 0.
   */
  private int parseKeyBits(String saneSuite) {
    String sane = saneSuite.toUpperCase();

    int ml = 0;
    int sx = sane.indexOf("_WITH_");
    if( sx != -1 ) {
      sx += "_WITH_".length();
      int nx;
      String restSane = sane.substring(sx);
      if( restSane.startsWith("FORTEZZA_CBC") ) {
        ml = 96;
        nx = sx + "FORTEZZA_CBC".length();
      } else if( restSane.startsWith("IDEA_CBC") ) {
        ml = 128;
        nx = sx + "IDEA_CBC".length();
      } else if( restSane.startsWith("RC2_CBC") ) {
        nx = sx + "RC2_CBC".length();
      } else if( restSane.startsWith("RC4") ) {
        nx = sx + "RC4".length();
      } else if( restSane.startsWith("DES40_CBC") ) {
        ml = 40;
        nx = sx + "DES40_CBC".length();
      } else if( restSane.startsWith("DES_CBC") ) {
        ml = 56;
        nx = sx + "DES_CBC".length();
      } else if( restSane.startsWith("3DES_EDE_CBC") ) {
        ml = 168;
        nx = sx + "3DES_EDE_CBC".length();
      } else {
        nx = -1;
      }
      StringTokenizer st;
      st = new StringTokenizer(sane.substring(nx + 1), "_");
      while( st.hasMoreTokens() ) {
        try {
          // Non-numeric tokens such as CBC or SHA fail to parse and are skipped.
          ml = Integer.parseInt(st.nextToken());
        } catch(Exception e) {}
      }
    }
    return ml;
  }

  /**
   * The wildcard case needs sslSocket, so this runs only after initSocket. When minKeyBits is set,
   * suites whose parseKeyBits is lower are dropped: 128 removes a DES40 suite.
   */
  private String[] getEnabledSuites() {
    if( cipherSuites.length == 0 ) {
      return cipherSuites;
    }
    String[] ecs;
    if( cipherSuites[0].equals("*") ) { // wildcard
      ecs = useEnabledOnly ? sslSocket.getEnabledCipherSuites() : sslSocket.getSupportedCipherSuites();
    } else {
      ecs = cipherSuites;
    }
    if( minKeyBits != 0 ) {
      Vector v = new Vector();
      for( int i = 0; i < ecs.length; i++ ) {
        String c = ecs[i];
        if( parseKeyBits(c) >= minKeyBits ) {
          v.addElement(c);
        }
      }
      ecs = (String[])v.toArray(new String[v.size()]);
    }
    return ecs;
  }

  void initSocket(Socket socket, String host, boolean encryptData, boolean doNotIgnoreErrors) throws AppException {
    try {
      // The context is built once and reused until resetContext clears it.
      if( context == null ) {
        KeyStoreSource keys = sslContext != null ? sslContext : keyStore;
        KeyStoreSource trust = sslContext != null ? sslContext : trustStore;
        context = SSLContext.getInstance(protocol);
        context.init(keys == null ? null : keys.getKeyManagers(keyManagerAlgorithm),
            new TrustManager[] { checkingTrustManager(trust == null ? null : trust.getTrustManagers(trustManagerAlgorithm)) }, null);
      }
      // The SSL socket is layered over the connected socket with autoClose true, so closing it
      // also closes the plain socket.
      sslSocket = (SSLSocket)context.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
      Vector v = new Vector();
      for( int i = 0; i < protocols.length; i++ ) {
        // A protocol is kept only if its mask is enabled and the socket supports it. If none
        // qualify, the socket keeps its default protocols.
        if( (enabledProtocols & protocolMasks[i]) != 0 && Arrays.asList(sslSocket.getSupportedProtocols()).contains(protocols[i]) ) {
          v.addElement(protocols[i]);
        }
      }
      if( v.size() > 0 ) {
        sslSocket.setEnabledProtocols((String[])v.toArray(new String[v.size()]));
      }
    } catch(Exception e) {
      // Any setup failure is reported as error 13003.
      throw new AppException(e, 13003, "Cannot create the SSL socket: " + e.getMessage());
    }
  }

  /** Trusts what the given (or the JDK's default) trust managers trust, and what check*Certificate accepts. */
  private X509TrustManager checkingTrustManager(TrustManager[] managers) throws Exception {
    // A null argument falls back to the platform's default trust managers.
    if( managers == null ) {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore)null);
      managers = factory.getTrustManagers();
    }
    // Only the first manager is consulted.
    final X509TrustManager inner = (X509TrustManager)managers[0];
    return new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
          inner.checkClientTrusted(chain, authType);
        } catch(CertificateException e) {
          // On rejection, the hook may accept the leaf certificate; otherwise the original
          // exception is rethrown.
          if( !accepts(chain[0], e, false) ) throw e;
        }
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
          inner.checkServerTrusted(chain, authType);
        } catch(CertificateException e) {
          if( !accepts(chain[0], e, true) ) throw e;
        }
      }

      public X509Certificate[] getAcceptedIssuers() {
        return inner.getAcceptedIssuers();
      }
    };
  }

  /**
   * Passes the DER bytes, subject, issuer and failure message to the matching hook, which sets
   * accept[0] to accept the certificate. The default hooks leave it false.
   */
  private boolean accepts(X509Certificate c, CertificateException e, boolean server) throws CertificateException {
    boolean[] accept = {false};
    String subject = c.getSubjectX500Principal().getName();
    String issuer = c.getIssuerX500Principal().getName();
    if( server ) {
      checkServerCertificate(c.getEncoded(), subject, issuer, e.getMessage(), accept);
    } else {
      checkClientCertificate(c.getEncoded(), subject, issuer, e.getMessage(), accept);
    }
    return accept[0];
  }

  void resetContext() {
    // The next initSocket rebuilds the context from the current stores.
    context = null;
  }

  void closeConnection() throws AppException {
    try {
      if( sslSocket != null ) sslSocket.close();
    } catch(IOException e) {
      throw new AppException(e, 13003, "Cannot close the SSL socket: " + e.getMessage());
    } finally {
      // The reference is cleared even when close fails, so a later call does nothing.
      sslSocket = null;
    }
  }

  void notifyChanged() {
  }

  protected void applyCipherSuites(boolean clientMode) {
    String[] ecs = getEnabledSuites();
    // When authentication is required, DHE suites are swapped toward the front and keep their
    // relative order: [A, D1, B, D2] becomes [D1, D2, B, A].
    if( isRequireAuth() ) {
    int last = 0;
      // move DHE suites towards the front
      for( int i = 0; i < ecs.length; i++ ) {
        String cn = ecs[i];

        if(cn.contains("_DHE_")) {
          if(last < i) {
            String tmp = ecs[last];
            ecs[last] = ecs[i];
            ecs[i] = tmp;
          }
          last++;
        }
      }
    }
    StringBuffer sb = new StringBuffer();
    for(int i=0; i < ecs.length; i++) {
      sb.append(ecs[i]);
      if( i < ecs.length - 1) sb.append("; ");
    }
    logMessage("Enabling requested cipher suites [" + sb + "]");
    sslSocket.setEnabledCipherSuites(ecs);
    // This needs sslSocket, so initSocket must have run first.
    sslSocket.setUseClientMode(clientMode);
  }

  void throwPendingError() throws AppException {
    // The error is cleared before it is thrown, so each one is raised once.
    if( pendingError != null ) {
      logMessage(pendingError.getMessage());
      AppException e = pendingError;
      pendingError = null;
      throw e;
    }
  }

  void setProtocol(String protocol) {
    String old = this.protocol;
    this.protocol = StringUtils.normalize(protocol);
    // "*" is treated as TLS.
    if( this.protocol.equals("*") ) {
      this.protocol = "TLS";
    }
    if( !this.protocol.equals(old) ) {
      notifyChanged();
    }
  }

  String getProtocol() {
    return protocol;
  }

  void setRequireAuth(boolean requireAuth) {
    this.requireAuth = requireAuth;
  }

  boolean isRequireAuth() {
    return requireAuth;
  }

  void setUseEnabledOnly(boolean useEnabledOnly) {
    this.useEnabledOnly = useEnabledOnly;
  }

  boolean isUseEnabledOnly() {
    return useEnabledOnly;
  }

  void setKeyStoreType(String keyStoreType) throws AppException {
    String old = this.keyStoreType;
    this.keyStoreType = StringUtils.normalize(keyStoreType);
    // Changing the type drops both the cached context and the open SSL socket.
    if( !this.keyStoreType.equals(old) ) {
      resetContext();
      closeConnection();
      notifyChanged();
    }
  }

  String getKeyStoreType() {
    return keyStoreType;
  }

  void setSslContext(KeyStoreSource ss) throws AppException {
    KeyStoreSource old = sslContext;
    sslContext = ss;
    // This fires exactly when the new source differs from the old one by reference, including a
    // switch to or from null.
    if((ss == null) && (old != null) || ((ss != null) && (ss != old)) ) {
      resetContext();
      closeConnection();
      notifyChanged();
    }
  }

  public void setKeyStore(KeyStoreSource source) throws AppException {
    // The context is always reset, even for the same source, but an open socket is left alone.
    keyStore = source;
    resetContext();
  }

  KeyStoreSource getTrustStore() {
    return trustStore;
  }

  void setMinKeyBits(int minKeyBits) {
    this.minKeyBits = minKeyBits;
  }

  int getMinKeyBits() {
    return minKeyBits;
  }

  void setEnabledProtocols(int enabledProtocols) {
    this.enabledProtocols = enabledProtocols;
  }

  int getEnabledProtocols() {
    return enabledProtocols;
  }

  void setCipherSuites(String cipherSuites) {
    Vector v = new Vector();
    // Entries are split on ";" and trimmed, so "A; B" becomes [A, B]; getCipherSuiteList joins
    // them back with "; ".
    StringTokenizer st = new StringTokenizer(StringUtils.normalize(cipherSuites), ";");
    while( st.hasMoreTokens() ) {
      v.addElement(st.nextToken().trim());
    }
    this.cipherSuites = (String[])v.toArray(new String[v.size()]);
  }

  String getCipherSuiteList() {
    StringBuffer sb = new StringBuffer();
    for( int i = 0; i < cipherSuites.length; i++ ) {
      sb.append(cipherSuites[i]);
      if( i < cipherSuites.length - 1 ) {
        sb.append("; ");
      }
    }
    return sb.toString();
  }

  Socket connect(Socket s, String host, boolean clientMode, boolean waitForHandshake, boolean requireAuth, boolean encryptData, boolean doNotIgnoreErrors) throws AppException {
    this.socket = s;
    initSocket(s, host, encryptData, doNotIgnoreErrors);
    applyCipherSuites(clientMode);
    // With a deferred handshake the socket is returned before the client-auth setup and the
    // handshake.
    if( getDeferredHandshake() != null ) {
      return sslSocket;
    }
    if( !clientMode ) {
      // Server mode uses the requireAuth argument here; the field only drives suite ordering.
      sslSocket.setNeedClientAuth(requireAuth);
    }
    performHandshake(waitForHandshake);
    return sslSocket;
  }

  private void finishHandshake(String cipherName, AppException error, boolean[] finished) {
    // The finished flag makes completion run once. Every caller holds lock, which notifyAll
    // requires.
    if( finished[0] ) {
      return;
    }
    finished[0] = true;
    if( error == null ) {
      logMessage("Ending handshake sequence. Negotiated SSL parameters: " + cipherName);
    } else {
      logMessage("Handshake failed. " + error.getMessage());
      setError(error);
      if( parent != null ) parent.setError(error);
    }
    // onHandshakeError is called on success too, with a null error.
    onHandshakeError(error, socket, sslSocket);
    // Wakes the wait loop in performHandshake.
    lock.notifyAll();
  }

  void performHandshake(boolean waitForHandshake) throws AppException {
    final boolean[] finished = {false};
    logMessage("Starting handshake sequence.");
    if( parent != null ) {
      // With a parent, the handshake runs on a separate thread, so this call can return or wait
      // while the handshake proceeds.
      new Thread() {
        @Override
        public void run() {
          try {
            sslSocket.startHandshake();
            synchronized( lock ) {
              String cipherName = (sslSocket.getSession() == null) ? null : sslSocket.getSession().getCipherSuite();
              finishHandshake(cipherName, null, finished);
            }
          } catch(IOException e) {
            synchronized( lock ) {
              String msg = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
              AppException ue = new AppException(13003, msg);
              finishHandshake(null, ue, finished);
            }
          }
        }
      }.start();
    } else {
      // Without a parent, the handshake completes inline, so finished is already true by the wait
      // loop.
      try {
        sslSocket.startHandshake();
        synchronized( lock ) {
          String cipherName = (sslSocket.getSession() == null) ? null : sslSocket.getSession().getCipherSuite();
          finishHandshake(cipherName, null, finished);
        }
      } catch(IOException e) {
        synchronized( lock ) {
          String msg = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
          AppException ue = new AppException(13003, msg);
          finishHandshake(null, ue, finished);
        }
      }
    }
    throwPendingError();
    if( !waitForHandshake ) {
      return;
    }
    // Polls every 100 ms until the handshake finishes, raising any pending error and letting the
    // parent process events.
    synchronized( lock ) {
      while( true ) {
        throwPendingError();
        if( finished[0] ) {
          break;
        }
        if( parent != null ) {
          parent.processEvents();
        }
        try {
          lock.wait(100);
        } catch(InterruptedException e) {}
      }
    }
    logMessage("Finishing handshake sequence.");
  }

  protected String getCertificateThumbprint(X509Certificate c) {
    try {
      // Hex of a digest over the DER encoding; any failure gives an empty string.
      return StringUtils.toHex(StringUtils.digest(c.getEncoded()));
    } catch(Exception e){}
    return "";
  }

  boolean isSslSocket(Socket socket) {
    return socket instanceof SSLSocket;
  }

  /**
   * The default hooks accept nothing, so certificates the trust manager rejects stay rejected
   * unless a subclass overrides these.
   */
  void checkServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
  }

  void checkClientCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
  }

  /**
   * The logging and handshake-error hooks do nothing by default.
   */
  void logMessage(String message) {
  }

  void onHandshakeError(AppException error, Object plainSocket, Object secureSocket) {
  }
}
