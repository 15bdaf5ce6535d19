package ZaldaRia;

/**
 * Raised by the JDBC layer.
 */
public class JdbcException extends java.sql.SQLException
{
    public JdbcException(String message)
    {
        super(message);
    }
}
