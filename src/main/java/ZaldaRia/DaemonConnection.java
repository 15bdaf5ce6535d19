package ZaldaRia;

import java.net.Socket;

/**
 * A connection accepted by a ConnectionServer, synchronised on the server's lock.
 */
public class DaemonConnection extends ServerConnection
{
    private Object lock;

    public DaemonConnection(ConnectionServer server, Socket socket, Object lock, String id)
    {
        super(server, socket, id);
        this.lock = lock;
    }

    public Object getLock()
    {
        return lock;
    }
}
