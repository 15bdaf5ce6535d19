package ZaldaRia;

/**
 * A configuration entry: "name=value" sets a setting, a bare "name" queries it.
 */
public class ConfigOption
{
    private String name;
    private String value;

    public ConfigOption(String setting)
    {
        int eq = setting.indexOf('=');
        name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
        value = eq < 0 ? null : setting.substring(eq + 1).trim();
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
}
