/*
 * Wraps an Enumeration in a hasNext/next interface, forwarding each call straight to the held
 * enumeration.
 */
package ZaldaRia;

import java.util.Enumeration;

/**
 * Iterates over the keys of a table.
 */
public class KeyEnumerator
{
    private Enumeration keys;

    public KeyEnumerator(Enumeration keys)
    {
        this.keys = keys;
    }

    public boolean hasNext()
    {
        return keys.hasMoreElements();
    }

    public Object next()
    {
        return keys.nextElement();
    }
}
