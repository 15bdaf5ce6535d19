package ZaldaRia;

/**
 * Connection-string helpers.
 */
public class ConnectionStringUtils
{
    /** Trims the string and the surrounding quotes an INI value may carry. */
    public static String normalize(String connectionString)
    {
        String s = connectionString.trim();
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1).trim();
        return s;
    }
}
