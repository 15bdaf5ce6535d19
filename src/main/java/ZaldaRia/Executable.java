package ZaldaRia;

/**
 * Receives the result rows a script emits (rsb:push) while it runs.
 */
public interface Executable
{
    void recordOutcome(CacheStore store, CacheEntry entry) throws ConnectorException;
}
