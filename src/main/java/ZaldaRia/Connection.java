/*
 * Opens a socket to the peer address in the way the subclass's open() chooses, then starts a
 * thread that reads until the stream ends and hands each chunk to onDataReceived. send() writes
 * under a lock and then reports to onData. The on* hooks do nothing unless a subclass overrides
 * them. The order in the constructor matters: peer and socket are assigned before the reader
 * thread starts, because read() uses both of them.
 */
package ZaldaRia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A client connection of a ConnectionHost to a peer (args: an InetSocketAddress). A reader thread reports what the
 * peer sends through onDataReceived; send reports through onData; opening and closing through onStatus and onLog.
 */
abstract class Connection {
  protected final ConnectionHost host;
  protected final Socket socket;
  protected final String peer;
  private final OutputStream out;

  protected Connection(ConnectionHost host, Object args) throws IOException {
    this.host = host;
    InetSocketAddress address = (InetSocketAddress) args;
    this.peer = address.getHostString() + ":" + address.getPort();
    this.socket = open(address);
    this.out = socket.getOutputStream();
    final InputStream in = socket.getInputStream();
    Thread reader = new Thread(new Runnable() {
      public void run() {
        read(in);
      }
    }, "connection:" + peer);
    // As a daemon thread, the reader does not keep the JVM running after the other threads finish.
    reader.setDaemon(true);
    reader.start();
    onStatus("Connected to " + peer + ".");
  }

  /** The connected socket; throws when the peer cannot be reached this way. */
  protected abstract Socket open(InetSocketAddress address) throws IOException;

  private void read(InputStream in) {
    byte[] buf = new byte[16384];
    try {
      int n;
      while ((n = in.read(buf)) >= 0) {
        // Copies just the n bytes read, so each callback gets its own array while buf is reused by
        // the next read.
        byte[] data = new byte[n];
        System.arraycopy(buf, 0, data, 0, n);
        onDataReceived(data, peer, StringUtils.toText(data), "received", new boolean[] { false });
      }
      onStatus("Disconnected from " + peer + ".");
    } catch (IOException e) {
      // An IOException after close() has shut the socket is how the loop normally ends, so it is
      // not logged. In both cases the status reports the disconnect.
      if (!socket.isClosed())
        onLog(LogLevel.ERROR, peer, e.getMessage());
      onStatus("Disconnected from " + peer + ".");
    }
  }

  public void send(byte[] data) throws IOException {
    // Locks the stream so that sends from several threads don't interleave their bytes; the onData
    // callback runs after the lock is released.
    synchronized (out) {
      out.write(data);
      out.flush();
    }
    onData(data, peer, StringUtils.toText(data), "sent", new boolean[] { false });
  }

  public void close() {
    try {
      socket.close();
    } catch (IOException e) {
      onLog(LogLevel.ERROR, peer, e.getMessage());
    }
  }

  public void onData(byte[] data, String peer, String text, String description, boolean[] handled) {
  }

  public void onDataReceived(byte[] data, String peer, String text, String description, boolean[] handled) {
  }

  public void onStatus(String message) {
  }

  public void onLog(LogLevel level, Object target, Object arg) {
  }
}
