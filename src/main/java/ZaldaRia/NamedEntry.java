/*
 * Routes the CacheEntry accessors through three hooks: getCategoryMessage for reads, logMessage
 * for writes and listCategories for names. The defaults of these hooks fall back to the plain
 * CacheEntry storage, so a subclass changes behaviour by overriding the hooks. select returns the
 * entry itself for any category.
 */
package ZaldaRia;

import java.util.Vector;

/**
 * A built-in script item (such as _log) whose attributes are categories: reads and writes go to overridable hooks.
 */
public class NamedEntry extends CacheEntry
{
    public CacheEntry select(String cat, boolean parent)
    {
        return this;
    }

    public String getCategoryMessage(String cat, boolean parent)
    {
        return super.getValue(cat);
    }

    public Vector listCategories(String cat, boolean parent)
    {
        return super.listNames();
    }

    @Override
    public String getValue(String cat)
    {
        return getCategoryMessage(cat, false);
    }

    @Override
    public Vector getList(String cat, boolean create)
    {
        // The list holds at most one value. A missing category gives null rather than an empty
        // list, and create is ignored.
        String v = getCategoryMessage(cat, false);
        if (v == null) return null;
        Vector list = new Vector();
        list.add(v);
        return list;
    }

    @Override
    public void logMessage(String cat, String text)
    {
        // This must call super.set, because this.set calls back into logMessage.
        super.set(cat, text);
    }

    @Override
    public void set(String cat, String text)
    {
        logMessage(cat, text);
    }

    @Override
    public Vector listNames()
    {
        return listCategories(null, false);
    }
}
