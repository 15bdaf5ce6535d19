package ZaldaRia;

/**
 * Checked exception of the connector: an error code (the tag of the source that raised it) and a message.
 */
public class ConnectorException extends Exception
{
    private String code;
    private String details;

    public ConnectorException(String code, String message)
    {
        this(code, message, null);
    }

    public ConnectorException(String code, String message, String details)
    {
        super(message);
        this.code = code;
        this.details = details;
    }

    public String getCode()
    {
        return code;
    }

    public String getTag()
    {
        return code;
    }

    public String getDetails()
    {
        return details;
    }
}
