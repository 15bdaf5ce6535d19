package ZaldaRia;

/**
 * Receives the log entries (script, type, message, timestamp) the data provider writes.
 */
public interface LogSink
{
    void write(String channel, CacheEntry entry, Object context);
}
