package ZaldaRia;

import java.io.File;
import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;

/**
 * A table defined by an rsb schema file (<table>.rsd) in the Location folder: rsb:info gives its columns, and a
 * SELECT runs its GET script, whose rsb:call ops are the operations ConnectorConfig registers (netsuiteado + name).
 */
public class SchemaScript
{
    public static final String OP_PREFIX = "netsuiteado";

    private final ResourceLoader loader;

    /** The schema file of a table in the folder (the name compared without case), or null. */
    public static File find(String location, String table)
    {
        if (StringUtils.isNullOrEmpty(location) || table == null) return null;
        File[] files = new File(location).listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            if (files[i].isFile() && files[i].getName().equalsIgnoreCase(table + ".rsd")) return files[i];
        }
        return null;
    }

    public SchemaScript(File file) throws ConnectorException
    {
        loader = new ResourceLoader(file.getPath());
        loader.load();
    }

    /** The table's rsb:info (columns and inputs); an error when the file has none. */
    public Result getInfo() throws ConnectorException
    {
        Result info = loader.script.getInfo();
        if (info == null) throw new ConnectorException("rsb:info", "The schema file " + loader.script.path + " has no rsb:info.");
        return info;
    }

    /**
     * Runs the GET script with the inputs (their defaults applied) and returns the rows it pushes. Without a host on
     * the store, its ops run through an OperationContext over the store's _connection settings.
     */
    public Vector<CacheEntry> select(CacheStore store, CacheEntry input) throws ConnectorException
    {
        store.method = "GET";
        CacheEntry args = store.getEntry("_input");
        if (input != null) args.addAll(input);
        getInfo().apply(args);
        store.setCurrent(args);
        loader.run(store);
        return store.getItems();
    }

    /** A host whose ops are ConnectorConfig's operations, each created when it is called. */
    static OperationContext operations(CacheStore store) throws ConnectorException
    {
        OperationContext host = new OperationContext(store, null, null);
        Map<String, Class> classes;
        try
        {
            classes = DbCommand.commandClasses();
        }
        catch (SQLException e)
        {
            return host;
        }
        for (Map.Entry<String, Class> e : classes.entrySet())
        {
            final Class cls = e.getValue();
            String name = e.getKey().substring(e.getKey().lastIndexOf('.') + 1);
            host.register(OP_PREFIX + name, new CommandInfo()
            {
                public String getInfo()
                {
                    return "";
                }

                public void execute(RequestContext context) throws ConnectorException
                {
                    Object op;
                    try
                    {
                        op = cls.newInstance();
                    }
                    catch (Exception ex)
                    {
                        throw new ConnectorException("rsb:call", "Unable to create the operation " + cls.getName() + ": " + ex);
                    }
                    ((CommandInfo) op).execute(context);
                }
            });
        }
        return host;
    }
}
