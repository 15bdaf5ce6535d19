package ZaldaRia;

import java.io.File;

/**
 * Path helpers of the script engine: script paths with query settings, paths relative to the work folder, resources.
 */
public class MapKeys
{
    /** A column or attribute name as a key: trimmed, without the trailing # of multi-valued names. */
    public static String normalizeKey(String name)
    {
        if (name == null) return null;
        name = name.trim();
        // Trims first, then removes one trailing #; " items# " gives "items", while "a##" gives
        // "a#".
        return name.endsWith("#") ? name.substring(0, name.length() - 1) : name;
    }

    /** The path relative to the current folder when it lies under it, else the path itself. */
    public static String toRelativePath(String path)
    {
        String base = new File("").getAbsolutePath();
        String full = new File(path).getAbsolutePath();
        // The separator must follow the base, so /work/app2 is not treated as lying under
        // /work/app; with base /work, /work/a/b gives a/b.
        if (full.startsWith(base + File.separator)) return full.substring(base.length() + 1);
        return path;
    }

    /** Splits "file?a=1&b=2#target": the query settings go into settings, the file and target into paths[0], paths[1]. */
    public static void parsePath(String path, CacheEntry settings, String[] paths)
    {
        String target = null;
        // The target is cut off before the query is read, so a '?' after '#' stays in the target:
        // "f?a=1#t?x" gives the target "t?x".
        int hash = path.indexOf('#');
        if (hash >= 0)
        {
            target = path.substring(hash + 1);
            path = path.substring(0, hash);
        }
        int q = path.indexOf('?');
        if (q >= 0)
        {
            String[] pairs = StringUtils.split(path.substring(q + 1), '&');
            for (int i = 0; i < pairs.length; i++)
            {
                int eq = pairs[i].indexOf('=');
                // Empty pairs such as those from "&&" are skipped; a pair without '=' gets an
                // empty value, and the value keeps any further '='.
                if (pairs[i].length() > 0)
                    settings.set(eq < 0 ? pairs[i] : pairs[i].substring(0, eq), eq < 0 ? "" : pairs[i].substring(eq + 1));
            }
            path = path.substring(0, q);
        }
        // paths may be null when only the settings are wanted; otherwise it needs room for two
        // entries.
        if (paths != null)
        {
            paths[0] = path;
            paths[1] = target;
        }
    }

    /** A classpath resource as a stream, or null. */
    public static java.io.InputStream getResource(String path)
    {
        // ClassLoader resource names have no leading slash, so one is removed before the lookup.
        return MapKeys.class.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
    }

    /** Marks the store's output as started once its output format is chosen. */
    public static void apply(CacheStore store)
    {
        store.begin();
    }
}
