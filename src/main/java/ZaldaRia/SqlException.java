package ZaldaRia;

/**
 * Raised while reading or building SQL and its metadata.
 */
public class SqlException extends ConnectorException
{
    public SqlException(String code, String message)
    {
        super(code, message);
    }
}
