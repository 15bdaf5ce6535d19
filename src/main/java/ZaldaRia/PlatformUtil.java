/*
 * Thin static wrappers that pass straight through to Hashtable and Socket methods, giving callers
 * one place for table access and for a socket's remote address and port.
 */
package ZaldaRia;

import java.net.Socket;
import java.util.Hashtable;

/**
 * Hashtable and socket helpers of the connection server.
 */
public class PlatformUtil
{
    public static int size(Hashtable table)
    {
        return table.size();
    }

    public static KeyEnumerator keys(Hashtable table)
    {
        return new KeyEnumerator(table.keys());
    }

    public static Object get(Hashtable table, Object key)
    {
        return table.get(key);
    }

    public static void put(Hashtable table, Object key, Object value)
    {
        table.put(key, value);
    }

    public static String remoteAddress(Socket socket)
    {
        // Returns the peer's IP address as text, not a resolved host name.
        return socket.getInetAddress().getHostAddress();
    }

    public static int remotePort(Socket socket)
    {
        return socket.getPort();
    }
}
