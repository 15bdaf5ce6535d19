package ZaldaRia;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

public class TransportTest {

  private static String readAnswer(InputStream in) throws Exception {
    StringBuilder sb = new StringBuilder();
    // Reads byte by byte up to the blank line that ends the headers, so no bytes beyond it are
    // consumed. Stops early at end of stream.
    while (!sb.toString().endsWith("\r\n\r\n")) {
      int c = in.read();
      if (c < 0)
        break;
      sb.append((char) c);
    }
    return sb.toString();
  }

  private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
    // Polls up to 250 times at 20 ms, about 5 s, then checks once more so a late success still
    // passes.
    for (int i = 0; i < 250 && !condition.call(); i++)
      Thread.sleep(20);
    assertTrue("timed out", condition.call());
  }

  @Test
  public void sessionRecordsThePathsOfGetRequestsAndAnswersThem() throws Exception {
    ConnectionHost host = new ConnectionHost();
    AuthenticatedSession session = new AuthenticatedSession(host, null);
    session.connect("sid=7", 5);
    assertTrue(session.isListening());
    int port = session.getLocalPort();

    Socket browser = new Socket("127.0.0.1", port);
    OutputStream out = browser.getOutputStream();
    // not recorded before recording is on
    out.write("GET /before HTTP/1.1\r\nHost: localhost\r\n\r\n".getBytes("ASCII"));
    String answer = readAnswer(browser.getInputStream());
    assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK\r\n"));
    assertTrue(answer, answer.contains("Set-Cookie: sid=7\r\n"));
    assertTrue(answer, answer.contains("Connection: keep-alive\r\n"));

    session.setRecordPaths(true);
    // Only GET paths are recorded, query string included. The POST below is answered but not
    // recorded.
    out.write("GET /callback?code=abc&state=1 HTTP/1.1\r\nHost: localhost\r\nUser-Agent: Test Browser\r\n\r\n".getBytes("ASCII"));
    readAnswer(browser.getInputStream());
    out.write("POST /form HTTP/1.1\r\nContent-Length: 0\r\n\r\n".getBytes("ASCII"));
    readAnswer(browser.getInputStream());
    assertEquals(1, host.paths.size());
    assertEquals("/callback?code=abc&state=1", host.paths.get(0));

    // waiting for the session closes the open connection, stops listening and recording
    session.waitForReady();
    assertTrue(session.isIdle());
    assertFalse(session.isListening());
    assertFalse(session.isRecordPaths());
    // -1 shows the server side closed the browser's connection.
    assertEquals(-1, browser.getInputStream().read());
    browser.close();
  }

  @Test
  public void factoryFallsBackToAPlainConnectionAndReportsItsData() throws Exception {
    // An echo server on loopback that answers with plain bytes, not TLS.
    final ServerSocket echo = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
    Thread server = new Thread(new Runnable() {
      public void run() {
        try {
          while (true) {
            final Socket s = echo.accept();
            new Thread(new Runnable() {
              public void run() {
                try {
                  byte[] buf = new byte[4096];
                  int n;
                  // Echoes until the peer closes, then closes its own end.
                  while ((n = s.getInputStream().read(buf)) > 0)
                    s.getOutputStream().write(buf, 0, n);
                  s.close();
                } catch (Exception e) {
                }
              }
            }).start();
          }
        } catch (Exception e) {
        }
      }
    });
    // Daemon, so the endless accept loop does not keep the JVM alive.
    server.setDaemon(true);
    server.start();
    try {
      final ConnectionHost host = new ConnectionHost();
      // the peer does not speak TLS: the plain connection is used
      Connection conn = ConnectionFactory.create(host, new InetSocketAddress("127.0.0.1", echo.getLocalPort()));
      assertTrue(conn instanceof BasicConnection);
      assertEquals("Connected to 127.0.0.1:" + echo.getLocalPort() + ".", host.status);
      conn.send("hello".getBytes("ASCII"));
      waitFor(new java.util.concurrent.Callable<Boolean>() {
        public Boolean call() {
          return host.transcript.contains("received: hello");
        }
      });
      assertTrue(host.transcript.contains("sent: hello"));
      conn.close();
      waitFor(new java.util.concurrent.Callable<Boolean>() {
        public Boolean call() {
          return host.status.startsWith("Disconnected");
        }
      });
    } finally {
      // Once the listener is closed, the connect below finds nothing on that port.
      echo.close();
    }
    // nothing listening: no connection
    assertNull(ConnectionFactory.create(new ConnectionHost(), new InetSocketAddress("127.0.0.1", echo.getLocalPort())));
  }

  /** The crypto tests' self-signed key for CN=localhost, with no other name. */
  private static KeyStore localhostKeys() throws Exception {
    KeyStore keys = KeyStore.getInstance("PKCS12");
    InputStream in = TransportTest.class.getResourceAsStream("crypto-test-server.p12");
    try {
      keys.load(in, "secret".toCharArray());
    } finally {
      in.close();
    }
    return keys;
  }

  @Test
  public void tlsHandshakeOnItsOwnThreadEndsAndANewKeyStoreIsUsed() throws Exception {
    ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    SslSocketConfig server = new SslSocketConfig();
    try {
      // On the first pass the server has no key store, so its handshake throws AppException and it
      // is then given one. The second pass must succeed.
      for (int i = 0; i < 2; i++) {
        final Socket plain = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
        // An array, so the anonymous thread can set the flag.
        final boolean[] ended = { false };
        Thread client = new Thread() {
          public void run() {
            try {
              // with a parent handler the handshake runs on a thread of its own
              new SslSocketConfig(new SslSocketConfig(), null) {
                // Accepts any certificate, so the client side can reach the end of the handshake.
                void checkServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
                  accept[0] = true;
                }
              }.connect(plain, "localhost", true, true, false, false, true);
            } catch (Exception e) {
            }
            ended[0] = true;
          }
        };
        client.setDaemon(true);
        client.start();
        try {
          server.connect(listener.accept(), null, false, true, false, false, true);
          assertEquals("handshake without a key", 1, i);
        } catch (AppException e) {
          assertEquals(e.getMessage(), 0, i);
          server.setKeyStore(new KeyStoreSource(localhostKeys(), "secret"));
        }
        // Waits at most 10 s. The flag shows whether the client's handshake returned at all, even
        // after the server side failed.
        client.join(10000);
        assertTrue("the client's handshake did not end", ended[0]);
        plain.close();
      }
    } finally {
      listener.close();
    }
  }

  @Test
  public void tlsConnectionChecksTheHostNameOfTheCertificate() throws Exception {
    KeyStore keys = localhostKeys();
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, "secret".toCharArray());
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // The same key store serves as the trust store, so the self-signed certificate is trusted.
    tmf.init(keys);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    InetAddress localhost = InetAddress.getByName("localhost");
    final ServerSocket listener = context.getServerSocketFactory().createServerSocket(0, 5, localhost);
    Thread server = new Thread() {
      public void run() {
        try {
          while (true) {
            SSLSocket s = (SSLSocket) listener.accept();
            try {
              // A failed handshake closes only that socket, and the loop keeps accepting.
              s.startHandshake();
            } catch (IOException e) {
              s.close();
            }
          }
        } catch (IOException e) {
        }
      }
    };
    server.setDaemon(true);
    server.start();
    SSLContext saved = SSLContext.getDefault();
    // The connections below use the default context, so it is swapped in here and restored in
    // finally.
    SSLContext.setDefault(context);
    try {
      // Connecting by name matches the certificate's CN=localhost.
      new ExtendedConnection(new ConnectionHost(), new InetSocketAddress("localhost", listener.getLocalPort())).close();
      try {
        // Connecting by address fails the name check, since the certificate holds no other name.
        new ExtendedConnection(new ConnectionHost(), new InetSocketAddress(localhost.getHostAddress(), listener.getLocalPort()));
        fail("the certificate for localhost was taken for " + localhost.getHostAddress());
      } catch (IOException e) {
      }
    } finally {
      SSLContext.setDefault(saved);
      listener.close();
    }
  }
}
