package ZaldaRia;

/**
 * Raised by the JDBC layer.
 */
public class JdbcException extends ConnectorException
{
    public JdbcException(String message)
    {
        super("JDBC", message);
    }
}
