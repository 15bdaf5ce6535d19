package ZaldaRia;

/**
 * Raised when a query's criteria can not be sent to NetSuite.
 */
public class InvalidCriteriaException extends ConnectorException
{
    public InvalidCriteriaException(String message)
    {
        super("InvalidCriteria", message);
    }
}
