/*
 * Keeps the options in the order they were added and looks them up by short or long name.
 */
package ZaldaRia;

import java.util.Vector;

/**
 * The command-line options a program accepts.
 */
public class OptionSet
{
    Vector<OptionDescriptor> options = new Vector<OptionDescriptor>();

    public void add(OptionDescriptor option) throws ConnectorException
    {
        // Every option needs a long name; the short name is optional.
        if (StringUtils.isNullOrEmpty(option.longName))
            throw new ConnectorException("Options", OptionMessages.longOptionMissing);
        options.add(option);
    }

    OptionDescriptor find(String name)
    {
        // The first option that matches wins, so with duplicate names the earlier option is found.
        for (OptionDescriptor option : options)
        {
            if (option.isNamed(name)) return option;
        }
        return null;
    }
}
