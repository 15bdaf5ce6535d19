/*
 * A node in the tree of compiled script tags. Creating an element with a parent appends it to that
 * parent's children, so the tree is built in the order the elements are constructed. The qualified
 * name is split at its first colon into prefix and local name, and attributes are looked up by
 * name.
 */
package ZaldaRia;

import java.util.Vector;

/**
 * A compiled script tag: qualified name, attributes, children, source line and the handler that runs it.
 */
public class Element
{
    public static final String TEXT = "#text";

    public String name;
    public Vector attributes = new Vector();
    public Object handler;
    public int line;
    public String elementInfo;
    public String text;

    private Element parent;
    private final Vector children = new Vector();

    public Element(String name, Element parent, int line)
    {
        this.name = name;
        this.parent = parent;
        this.line = line;
        this.elementInfo = name + " (line " + line + ")";
        if (parent != null) parent.children.addElement(this);
    }

    public Vector getChildren()
    {
        return children;
    }

    public Element getParent()
    {
        return parent;
    }

    public String getQualifiedName()
    {
        return name;
    }

    public String getLocalName()
    {
        // The split uses the first colon: "a:b:c" has prefix "a" and local name "b:c", and a name
        // without a colon has an empty prefix.
        int i = name.indexOf(':');
        return i < 0 ? name : name.substring(i + 1);
    }

    public String getPrefix()
    {
        int i = name.indexOf(':');
        return i < 0 ? "" : name.substring(0, i);
    }

    public String getAttribute(String attr)
    {
        // A linear, case-sensitive search in which the first matching attribute wins; it returns
        // null when no attribute matches.
        for (int i = 0; i < attributes.size(); i++)
        {
            AttributeNode a = (AttributeNode) attributes.elementAt(i);
            if (a.getName().equals(attr)) return a.getValue();
        }
        return null;
    }

    public void detachChild(Element child)
    {
        // Only the parent's list changes; the child's own parent field still points at this
        // element.
        children.removeElement(child);
    }
}
