package ZaldaRia;

/**
 * The run-time handler of a compiled script tag.
 */
public interface Transform
{
    void execute(CacheStore store) throws ConnectorException;
}
