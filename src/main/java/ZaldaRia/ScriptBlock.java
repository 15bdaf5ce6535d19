package ZaldaRia;

/**
 * rsb:script: runs its children; with method='GET' (or another method) only when the run's method matches.
 */
public class ScriptBlock extends ElementBase
{
    private final Element element;
    private final String method;

    public ScriptBlock(Element element) throws MappingException
    {
        this.element = element;
        this.method = element.getAttribute("method");
    }

    public void execute(CacheStore store) throws ConnectorException
    {
        if (method != null && !method.equalsIgnoreCase(store.method)) return;
        ResourceLoader.runChildren(element, store);
    }
}
