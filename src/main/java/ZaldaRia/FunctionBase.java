package ZaldaRia;

/**
 * Base of the SQL scalar functions, evaluated as NAME(arg1, arg2, ...).
 */
public abstract class FunctionBase implements Function
{
    public abstract String evaluate(String[] args) throws ConnectorException;
}
