/*
 * Immutable pair of a text value and its name; the constructor takes the value before the name.
 */
package ZaldaRia;

/**
 * A named text child of a NamespacedNode.
 */
public class ChildNode
{
    private final String value;
    private final String name;

    public ChildNode(String value, String name)
    {
        this.value = value;
        this.name = name;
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
