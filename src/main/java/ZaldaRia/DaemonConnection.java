package ZaldaRia;

import java.net.Socket;

/**
 * A connection accepted by a ConnectionServer, synchronised on the server's lock.
 */
public class DaemonConnection extends ServerConnection
{
    public DaemonConnection(ConnectionServer server, Socket socket, Object lock, String id)
    {
        super(server, socket, lock);
        this.id = id;
    }

    public Object getLock()
    {
        return lock;
    }
}
