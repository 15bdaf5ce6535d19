/*
 * Turns an argument array into ParsedArguments by matching each dash-prefixed token against the
 * OptionSet and pairing it with a value from an inline "=" part or the next token. A token must
 * name a known option; a bare word or a lone dash is reported as unrecognized.
 */
package ZaldaRia;

/**
 * Parses a command line: "-x value", "--long value" or "--long=value"; an optional argument may be left out.
 */
public class ArgumentParser
{
    public ParsedArguments parse(OptionSet options, String[] args) throws ConnectorException
    {
        ParsedArguments parsed = new ParsedArguments(options);
        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];
            String name = arg.startsWith("--") ? arg.substring(2) : arg.startsWith("-") ? arg.substring(1) : null;
            String value = null;
            // Only the long form splits at '=': "--out=a.txt" gives name out and value a.txt,
            // while "-o=a" looks up the name "o=a".
            if (name != null && arg.startsWith("--") && name.indexOf('=') > 0)
            {
                value = name.substring(name.indexOf('=') + 1);
                name = name.substring(0, name.indexOf('='));
            }
            OptionDescriptor option = name == null || name.length() == 0 ? null : options.find(name);
            if (option == null)
                throw new ConnectorException("Options", NetsuiteErrorFactory.format(OptionMessages.unrecognizedOption, arg));
            if (option.hasArgument && value == null)
            {
                // An optional argument is not taken when the next token starts with a dash, so
                // "--log -v" leaves log without a value; a required one takes the next token
                // whatever it is.
                boolean next = i + 1 < args.length && !(option.optionalArgument && args[i + 1].startsWith("-"));
                if (next) value = args[++i];
                else if (!option.optionalArgument)
                    throw new ConnectorException("Options", NetsuiteErrorFactory.format(OptionMessages.missingArgument, arg));
            }
            parsed.put(option, value);
        }
        return parsed;
    }
}
