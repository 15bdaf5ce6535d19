package ZaldaRia;

/**
 * Raised when a procedure or a managed component cannot run: a numeric code and a message.
 */
public class ProcedureException extends Exception
{
    private final int code;

    public ProcedureException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
