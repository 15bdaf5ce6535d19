package ZaldaRia;

import java.util.Hashtable;

/**
 * The options found on a command line, by short or long name, with their values.
 */
public class ParsedArguments
{
    private OptionSet options;
    private Hashtable<OptionDescriptor, String> values = new Hashtable<OptionDescriptor, String>();

    ParsedArguments(OptionSet options)
    {
        this.options = options;
    }

    void put(OptionDescriptor option, String value)
    {
        values.put(option, value == null ? "" : value);
    }

    public boolean hasOption(String name)
    {
        OptionDescriptor option = options.find(name);
        return option != null && values.containsKey(option);
    }

    /** The option's value; null when the option is absent or was given without its optional value. */
    public String getOptionValue(String name)
    {
        String value = hasOption(name) ? values.get(options.find(name)) : null;
        return StringUtils.isNullOrEmpty(value) ? null : value;
    }
}
