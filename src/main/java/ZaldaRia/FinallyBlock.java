package ZaldaRia;

import java.util.Enumeration;

/**
 * rsb:finally: its children run after the rsb:try body, whether it failed or not.
 */
public class FinallyBlock implements Transform
{
    private final Element element;

    public FinallyBlock(Element element)
    {
        this.element = element;
    }

    public void execute(CacheStore store) throws ConnectorException
    {
        store.setCurrentLine(element.line);
        for (Enumeration e = element.getChildren().elements(); e.hasMoreElements();)
        {
            Transform t = (Transform) ((Element) e.nextElement()).handler;
            if (t != null) t.execute(store);
        }
    }
}
