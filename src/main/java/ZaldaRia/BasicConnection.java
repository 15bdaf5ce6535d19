/*
 * Opens an unencrypted socket for Connection.
 */
package ZaldaRia;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** A plain TCP connection. */
class BasicConnection extends Connection {
  BasicConnection(ConnectionHost host, Object args) throws IOException {
    super(host, args);
  }

  protected Socket open(InetSocketAddress address) throws IOException {
    Socket s = new Socket();
    // connect waits up to 10000 ms before failing with an IOException.
    s.connect(address, 10000);
    return s;
  }
}
