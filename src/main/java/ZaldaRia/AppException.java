/*
 * Runtime exception that pairs a message and an optional cause with an integer code. The static
 * helpers map any Throwable to a code and readable text, so a foreign exception wrapped by the
 * one-argument constructor gets code 700 and the message "System error: " plus its own message,
 * while a wrapped AppException keeps its code and message.
 */
package ZaldaRia;

/**
 * Unchecked exception that carries a numeric error code.
 */

public class AppException extends RuntimeException
{
    private int code = 0;

    public static String messageOf( Throwable throwable )
    {
        return throwable.getMessage();
    }

    public static int codeOf ( Throwable throwable )
    {
        return resolveCode( throwable );
    }

    private static int resolveCode(Throwable throwable)
    {
        if (throwable instanceof AppException)
        {
            return ((AppException) throwable).getCode();
        }
        // Every throwable that is not an AppException, null included, maps to 700.
        return 700;
    }

    public static String describe(Throwable throwable)
    {
        if (throwable instanceof AppException)
        {
            return ((AppException) throwable).getMessage();
        }
        return "System error: " + messageOf(throwable);
    }

    public AppException( Throwable e, int code, String message)
    {
        super(message, e);
        this.code = code;
    }

    public AppException(int code, String message)
    {
        this(null, code, message);
    }

    public AppException(String message)
    {
        this(0, message);
    }

    public AppException(Throwable e, String message)
    {
        this(e, resolveCode(e), message);
    }

    public AppException(Throwable thrown)
    {
        this(thrown, describe(thrown));
    }

    public int getCode()
    {
        return code;
    }
}
