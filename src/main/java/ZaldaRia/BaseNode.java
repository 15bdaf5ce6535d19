package ZaldaRia;

/**
 * Base of the CSDL schema nodes read from a ParseContext: the schema namespace they belong to and name resolution.
 */
public abstract class BaseNode implements Cloneable
{
    private String document = "";

    public BaseNode()
    {
    }

    public BaseNode(String namespace, ParseContext context)
    {
        this.document = namespace == null ? "" : namespace;
    }

    /** The schema namespace of the node. */
    public String getDocument()
    {
        return document;
    }

    /** A name qualified with this schema's namespace ("Ns.Name") without the namespace. */
    public String resolveName(String name)
    {
        if (name != null && document.length() > 0 && name.startsWith(document + "."))
            return name.substring(document.length() + 1);
        return name;
    }
}
