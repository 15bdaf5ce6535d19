package ZaldaRia;

/**
 * A formatter that takes all the values of a multi-valued attribute, e.g. implode.
 */
public interface ValuesFunction extends Function
{
    String evaluate(String[] values, String[] params) throws ConnectorException;
}
