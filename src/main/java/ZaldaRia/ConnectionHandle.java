package ZaldaRia;

import java.net.Socket;

/**
 *
 * A handle to a managed connection.
 *
 */
public class ConnectionHandle extends ServerConnection {

  /**
   * Constructs a new ConnectionHandle without a socket.
   */
  public ConnectionHandle(Object manager, Object lock) {
    // A null socket is passed to the base constructor, which is the socketless case.
    this(manager, null, lock);
  }

  /**
   * Constructs a new ConnectionHandle on the given socket.
   */
  public ConnectionHandle(Object manager, Socket socket, Object lock) {
    super(manager, socket, lock);
  }

}
