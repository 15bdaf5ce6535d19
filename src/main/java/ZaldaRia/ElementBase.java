package ZaldaRia;

import java.util.Vector;

/**
 * Base of the handlers that group other handlers (rsb:connector, rsb:script): language and child handlers.
 */
public abstract class ElementBase implements Transform
{
    public String language;
    public Vector children = new Vector();
}
