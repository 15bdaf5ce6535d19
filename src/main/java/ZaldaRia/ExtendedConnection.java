package ZaldaRia;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** A TLS connection (JSSE, default trust, the host name checked against the certificate); fails when the peer does not complete the TLS handshake. */
class ExtendedConnection extends Connection {
  ExtendedConnection(ConnectionHost host, Object args) throws IOException {
    super(host, args);
  }

  protected Socket open(InetSocketAddress address) throws IOException {
    Socket plain = new Socket();
    // The connect has a 10 s limit. The 10 s read limit below also bounds the handshake.
    plain.connect(address, 10000);
    plain.setSoTimeout(10000);
    SSLSocket s = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
        .createSocket(plain, address.getHostString(), address.getPort(), true);
    SSLParameters params = s.getSSLParameters();
    // With HTTPS identification, the handshake fails unless the certificate matches the host
    // string.
    params.setEndpointIdentificationAlgorithm("HTTPS");
    s.setSSLParameters(params);
    try {
      s.startHandshake();
    } catch (IOException e) {
      // On a failed handshake both sockets are closed before the error is rethrown.
      s.close();
      throw e;
    }
    // After the handshake, reads have no time limit.
    s.setSoTimeout(0);
    return s;
  }
}
