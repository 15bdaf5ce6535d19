package ZaldaRia;

/**
 * Base of the attribute formatters, used in templates as [attr | name(params)].
 */
public abstract class AbstractFunction implements Function
{
    public abstract String evaluate(String value, String[] params) throws ConnectorException;
}
