package ZaldaRia;

/**
 * An error that is raised on purpose to stop a run and is never logged.
 */
public class IgnoredException extends ConnectorException
{
    public IgnoredException(String code, String message)
    {
        super(code, message);
    }
}
