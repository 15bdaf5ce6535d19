package ZaldaRia;

/**
 * One attribute of a script tag: name and raw (template) value.
 */
public class AttributeNode
{
    private final String name;
    private final String value;

    public AttributeNode(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
