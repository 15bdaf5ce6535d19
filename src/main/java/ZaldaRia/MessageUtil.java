/*
 * Looks the text up in the source under the default bundle, then fills in the placeholders by
 * position. createException puts the result in an exception whose code is bundleName.
 */
package ZaldaRia;

/**
 * Formats localizable messages with {n} placeholders and builds exceptions from them.
 */
public class MessageUtil
{
    public static final String DEFAULT_BUNDLE = "";

    public static String format(MessageSource source, String text, Object[] args)
    {
        String result = source.localize(DEFAULT_BUNDLE, text);
        if (args != null)
        {
            for (int i = 0; i < args.length; i++)
            {
                // This is plain replacement, so with args {5} the text "{0} rows" becomes "5
                // rows"; a null arg prints "null", and "{1}" stays as written.
                result = result.replace("{" + i + "}", String.valueOf(args[i]));
            }
        }
        return result;
    }

    public static ConnectorException createException(MessageSource source, String bundleName, String text, Object[] args)
    {
        return new ConnectorException(bundleName, format(source, text, args));
    }
}
