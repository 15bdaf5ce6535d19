package ZaldaRia;

/**
 * Number argument checks of the SQL math functions.
 */
public class ArgumentChecker
{
    /** Parses s into out[0]; false when it is not a number. */
    public static boolean tryParseDouble(String s, double[] out)
    {
        try
        {
            out[0] = Double.parseDouble(s.trim());
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static void reportInvalidNumber(String function, String value) throws ConnectorException
    {
        throw NetsuiteErrorFactory.createException(function, "Invalid number: {0}.", value);
    }

    public static void reportNegativeNumber(String function, String value) throws ConnectorException
    {
        throw NetsuiteErrorFactory.createException(function, "Negative numbers are not allowed: {0}.", value);
    }
}
