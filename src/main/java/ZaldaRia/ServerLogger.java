package ZaldaRia;

/**
 * Receives a ConnectionServer's log messages and the data its connections read.
 */
public interface ServerLogger
{
    void log(String connectionId, String message);

    void logData(String connectionId, byte[] data, String connId, String clientId, String remoteId, boolean[] allow);
}
