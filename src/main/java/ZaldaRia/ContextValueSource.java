package ZaldaRia;

/**
 * Gives the values of the context the current thread runs in: its value, current item response and result.
 */
public interface ContextValueSource
{
    Object getCurrentValue();

    Object getCurrentItemValue();

    Object getCurrentResult();
}
