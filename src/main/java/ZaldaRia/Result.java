package ZaldaRia;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The rsb:info of an operation or script: title, description, inputs, output attributes (columns) and namespaces.
 */
public class Result
{
    public static final int ALL = 0;
    public static final int INPUT = 1;
    public static final int OUTPUT = 2;
    public static final int NAMESPACE = 3;

    public String name;
    public String title = "";
    public String description = "";
    public final Vector<CacheEntry> inputs = new Vector<CacheEntry>();
    public final Vector<CacheEntry> outputs = new Vector<CacheEntry>();
    public final Vector<CacheEntry> namespaces = new Vector<CacheEntry>();

    private int type = ALL;
    private String mask = "*";

    public Result(String name)
    {
        this.name = name;
    }

    /** Reads an rsb:info element: its attr/output children are the columns, input children the inputs. */
    public Result(String name, Element info)
    {
        this(name);
        String t = info.getAttribute("title");
        if (t != null) title = t;
        String d = info.getAttribute("desc");
        if (d == null) d = info.getAttribute("description");
        if (d != null) description = d;
        for (Enumeration e = info.getChildren().elements(); e.hasMoreElements();)
        {
            Element child = (Element) e.nextElement();
            String local = child.getLocalName();
            Vector<CacheEntry> target = local.equals("input") ? inputs
                : local.equals("attr") || local.equals("output") ? outputs
                : local.equals("ns") ? namespaces : null;
            if (target == null) continue;
            CacheEntry item = new CacheEntry();
            item.setName(local);
            for (int i = 0; i < child.attributes.size(); i++)
            {
                AttributeNode a = (AttributeNode) child.attributes.elementAt(i);
                item.set(a.getName(), a.getValue());
            }
            target.add(item);
        }
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setMask(String mask)
    {
        this.mask = StringUtils.isNullOrEmpty(mask) ? "*" : mask;
    }

    /** Reads the info from rsb:info XML text, written as the operations write it: unquoted values and apostrophes in words read too. */
    public void setInfoXml(String xml) throws ConnectorException
    {
        xml = xml.replaceAll("(\\s[\\w:]+=)([^\\s'\"]+?)(?=\\s|/?>)", "$1'$2'").replaceAll("(?<=\\w)'(?=\\w)", "&apos;");
        ResourceLoader loader = new ResourceLoader(null);
        loader.load(null, name, new ByteArrayInputStream(StringUtils.toBytes(xml)), null, null);
        Element info = loader.script.root;
        Result r = new Result(name, info);
        title = r.title;
        description = r.description;
        inputs.addAll(r.inputs);
        outputs.addAll(r.outputs);
        namespaces.addAll(r.namespaces);
    }

    /** The names of the output columns. */
    public String[] getColumnNames()
    {
        String[] names = new String[outputs.size()];
        for (int i = 0; i < names.length; i++) names[i] = outputs.elementAt(i).getValue("name");
        return names;
    }

    /** Sets the default of each input the arguments do not give. */
    public void apply(CacheEntry arguments)
    {
        for (CacheEntry input : inputs)
        {
            String n = input.getValue("name");
            String def = input.getValue("default");
            if (n != null && def != null && arguments.getValue(n) == null) arguments.set(n, def);
        }
    }

    /** Writes the selected info items (by type and name mask) as rows to the store. */
    public void writeTo(CacheStore store) throws ConnectorException
    {
        Vector<CacheEntry> all = new Vector<CacheEntry>();
        if (type == ALL || type == INPUT) all.addAll(inputs);
        if (type == ALL || type == OUTPUT) all.addAll(outputs);
        if (type == ALL || type == NAMESPACE) all.addAll(namespaces);
        for (CacheEntry item : all)
        {
            String n = item.getValue(type == NAMESPACE ? "prefix" : "name");
            if (n == null || StringUtils.wildcardMatch(n, mask)) store.writeEntry(item);
        }
    }
}
