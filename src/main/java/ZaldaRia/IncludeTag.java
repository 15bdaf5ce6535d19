package ZaldaRia;

import java.io.File;

/**
 * rsb:include file='other.rsb': runs another script (relative to this one) through ScriptSource; its pushed rows
 * go to this run's output.
 */
public class IncludeTag implements Transform
{
    private final Element element;
    private final TemplateExpression fileExpr;

    public IncludeTag(Element element) throws MappingException
    {
        this.element = element;
        // file is the only attribute allowed.
        for (int i = 0; i < element.attributes.size(); i++)
        {
            String name = ((AttributeNode) element.attributes.elementAt(i)).getName();
            if (!name.equals("file"))
                throw new MappingException("rsb:include", "Unknown attribute \"" + name + "\".", element);
        }
        String file = element.getAttribute("file");
        if (file == null)
            throw new MappingException("rsb:include", "The 'file' attribute must be specified.", element);
        fileExpr = new TemplateExpression(file, element);
    }

    public void execute(CacheStore store) throws ConnectorException
    {
        store.clearStatus();
        store.pushElement(element.elementInfo);
        String file = fileExpr.evaluate(store);
        if (!file.startsWith("resource://") && !file.startsWith("jar://") && !new File(file).isAbsolute() && store.scriptPath != null)
        {
            File parent = new File(store.scriptPath).getParentFile();
            if (parent != null) file = new File(parent, file).getPath();
        }
        new ScriptSource(file).writeRecord(store, true);
        store.pushElement(null);
    }
}
