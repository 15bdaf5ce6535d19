/*
 * Parses a configuration entry: the text before the first '=' becomes the trimmed name and the
 * rest becomes the trimmed value. With no '=', the value stays null and the entry counts as a
 * query. The short accessors (has, isRead, getString, getBoolean, getInt) only forward to the
 * longer ones, so both sets always give the same answers.
 */
package ZaldaRia;

/**
 * A configuration entry: "name=value" sets a setting, a bare "name" queries it.
 * The has/isRead/getString/getBoolean/getInt names are the ones ConnectorBase's components use.
 */
public class ConfigOption
{
    private String name;
    private String value;

    public ConfigOption(String setting)
    {
        int eq = setting.indexOf('=');
        // Splits at the first '=' only, so "a=b=c" gives name "a" and value "b=c". A bare "name"
        // gives a null value.
        name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
        value = eq < 0 ? null : setting.substring(eq + 1).trim();
    }

    public ConfigOption(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public boolean isNamed(String n)
    {
        return name.equalsIgnoreCase(n);
    }

    public boolean isQuery()
    {
        return value == null;
    }

    public String getValue()
    {
        return value;
    }

    public String getStringValue()
    {
        return value;
    }

    public int getIntValue()
    {
        try
        {
            // A null value (a query) also makes parseInt throw NumberFormatException, so it too is
            // reported as AppException 201 naming the setting.
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            throw new AppException(201, "Invalid value for " + name + ": " + value + ".");
        }
    }

    public boolean getBooleanValue()
    {
        return StringUtils.toBoolean(value, false);
    }

    public boolean has(String n)
    {
        return isNamed(n);
    }

    public boolean isRead()
    {
        return isQuery();
    }

    public String getString()
    {
        return value;
    }

    public boolean getBoolean()
    {
        return getBooleanValue();
    }

    public int getInt()
    {
        return getIntValue();
    }
}
