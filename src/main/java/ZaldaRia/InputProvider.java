package ZaldaRia;

/**
 * Builds a script run's _input item from a request's inputs.
 */
public interface InputProvider
{
    CacheEntry buildInput(CacheStore cacheStore, InputSource input) throws ConnectorException;
}
