/*
 * Parses an INI file in one pass into two tables. keys keeps each section's key names in
 * first-seen order and in their original case. values maps a lowercased pair "section\nkey" to the
 * key's text. The lookups lowercase their arguments the same way, so they ignore case, and they
 * return null when nothing was read for that section or key.
 */
package ZaldaRia;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An INI file: [sections] of key=value lines; ';' and '#' start comments. Names ignore case.
 */
public class IniFile
{
    /**
     * Maps each section to its key list; getKeys returns this same Vector, not a copy.
     */
    private Hashtable<String, Vector<String>> keys = new Hashtable<String, Vector<String>>();
    private Hashtable<String, String> values = new Hashtable<String, String>();

    public static IniFile load(String path) throws ConnectorException
    {
        IniFile ini = new IniFile();
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            try
            {
                // Lines that come before any header belong to section "".
                String section = "";
                String line;
                while ((line = reader.readLine()) != null)
                {
                    line = line.trim();
                    // Only a whole line that starts with ; or # is a comment: "a=1 ;x" gives the
                    // value "1 ;x".
                    if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) continue;
                    if (line.startsWith("[") && line.endsWith("]"))
                    {
                        // "[ Main ]" becomes "main"; a repeated header reopens the same section
                        // and its key list.
                        section = line.substring(1, line.length() - 1).trim().toLowerCase();
                        if (!ini.keys.containsKey(section)) ini.keys.put(section, new Vector<String>());
                        continue;
                    }
                    int eq = line.indexOf('=');
                    // The line is split at the first '=': "a=b=c" gives key a with value "b=c". A
                    // line with no '=' becomes a key with value "".
                    String key = (eq < 0 ? line : line.substring(0, eq)).trim();
                    if (!ini.keys.containsKey(section)) ini.keys.put(section, new Vector<String>());
                    // put returns the old value for a repeated key, so a later duplicate replaces
                    // the value but the key is listed only once.
                    if (ini.values.put(section + "\n" + key.toLowerCase(), eq < 0 ? "" : line.substring(eq + 1).trim()) == null)
                        ini.keys.get(section).add(key);
                }
            }
            finally
            {
                reader.close();
            }
        }
        catch (IOException e)
        {
            // Open, read and decoding errors all surface as ConnectorException "IniFile".
            throw new ConnectorException("IniFile", StringUtils.getErrorMessage(e));
        }
        return ini;
    }

    public boolean hasSection(String section)
    {
        // A header with no keys still counts as a section.
        return keys.containsKey(section.toLowerCase());
    }

    public String getValue(String section, String key)
    {
        // The key is trimmed but the section is not; a missing entry gives null.
        return values.get(section.toLowerCase() + "\n" + key.trim().toLowerCase());
    }

    public Vector getKeys(String section)
    {
        // Gives null for a section that never appeared.
        return keys.get(section.toLowerCase());
    }
}
