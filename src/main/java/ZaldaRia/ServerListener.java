package ZaldaRia;

/**
 * Events of a ConnectionServer: connection requests, connects, incoming data, closes and errors.
 */
public interface ServerListener
{
    void onConnectionRequest(String host, int port, boolean[] allow);

    void onConnected(String connectionId, int code, String text);

    void onDataIn(String connectionId, byte[] data, boolean urgent);

    void onClosed(String connectionId, int code, String text);

    void onDisconnect(String connectionId);

    void onError(String connectionId, int code, String text);
}
