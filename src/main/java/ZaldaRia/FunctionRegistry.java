package ZaldaRia;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Name tables of the script formatters (lower case) and SQL functions (upper case), plus the SQL function descriptors.
 */
public class FunctionRegistry
{
    /**
     * Formatters and SQL functions have separate tables, so endswith and ENDSWITH can name
     * different objects. Keys are cased with Locale.ROOT, so lookups ignore case in any default
     * locale.
     */
    private static final Hashtable<String, Function> formatters = new Hashtable<String, Function>();
    private static final Hashtable<String, Function> sqlFunctions = new Hashtable<String, Function>();
    private static final Hashtable<String, SqlFunction> descriptors = new Hashtable<String, SqlFunction>();
    /**
     * Maps a class to the first name it was registered under.
     */
    private static final Hashtable<Class<?>, String> names = new Hashtable<Class<?>, String>();

    /**
     * The table an entry lands in depends on whether it is a FunctionBase, not on the case of its
     * name.
     */
    static
    {
        register("divide", new AttributeDivideFunction());
        register("ceiling", new CeilingFunction());
        register("contains", new ContainsFormatter());
        register("toutc", new DateToUtcFunction());
        register("getextension", new FileExtensionFunction());
        register("getfilename", new FileNameParser());
        register("filesize", new FileSizeFunction());
        register("implode", new ImplodeFunction());
        register("isdigits", new IsDigitsFunction());
        register("mod", new ModulusFunction());
        register("or", new OrFunction());
        register("ischild", new PathChildFormatter());
        register("getroot", new PathRootFunction());
        register("sqlescape", new SqlEscapeFormatter());
        register("startswith", new StartsWithFormatter());
        register("endswith", new EndsWithFormatter());
        register("style", new StyleFormatter());
        register("substring", new SubstringFunction());
        register("trim", new TrimFunction());
        register("isupper", new UpperCaseFormatter());
        register("toupper", new UpperCaseFunction());
        register("flattenxml", new XmlFlattener());

        register("ATN2", new Atan2Function());
        register("CHAR", new CharFunction());
        register("CONCAT", new ConcatFunction());
        register("COS", new CosFunction());
        register("CURRENT_DATE", new CurrentDateFunction());
        register("ENDSWITH", new EndsWithFunction());
        register("XML_EXTRACT", new FlattenXmlFunction());
        register("PATINDEX", new PatIndexFunction());
        register("RADIANS", new RadiansFunction());
        register("REPLICATE", new ReplicateFunction());
        register("TAN", new TanFunction());
    }

    /** Registers a SQL function descriptor (e.g. the COUNT aggregate). */
    public static void register(SqlFunction descriptor)
    {
        // The descriptor name must not be null, and a later descriptor with the same name replaces
        // the earlier one.
        descriptors.put(descriptor.name.toUpperCase(Locale.ROOT), descriptor);
    }

    /** The descriptor registered under this name (e.g. the COUNT aggregate), or null. */
    public static SqlFunction getDescriptor(String name)
    {
        // A null name returns null rather than throwing.
        return name == null ? null : descriptors.get(name.toUpperCase(Locale.ROOT));
    }

    /** Registers a function under its name: SQL functions (FunctionBase) upper case, formatters lower case. */
    public static void register(String name, Function function)
    {
        // Hashtable rejects null keys and values, so name and function must be non-null. A
        // repeated name replaces the earlier function in its table.
        if (function instanceof FunctionBase)
            sqlFunctions.put(name.toUpperCase(Locale.ROOT), function);
        else
            formatters.put(name.toLowerCase(Locale.ROOT), function);
        // The first name wins, so nameOf gives the same name even if a class is registered again.
        if (!names.containsKey(function.getClass()))
            names.put(function.getClass(), name);
    }

    /** The formatter known by this name, or null. */
    public static Function getFormatter(String name)
    {
        return name == null ? null : formatters.get(name.toLowerCase(Locale.ROOT));
    }

    /** The SQL scalar function known by this name, or null. */
    public static FunctionBase getSqlFunction(String name)
    {
        return name == null ? null : (FunctionBase) sqlFunctions.get(name.toUpperCase(Locale.ROOT));
    }

    /** Evaluates the SQL scalar function NAME(args); an unknown name raises an error. */
    public static String evaluate(String name, String[] args) throws ConnectorException
    {
        FunctionBase f = getSqlFunction(name);
        // The unknown name is passed as the error's source.
        if (f == null)
            throw new ConnectorException(name, "Unknown function " + name + ".");
        return f.evaluate(args);
    }

    /** The name a function object is registered under, or null. */
    public static String nameOf(Object function)
    {
        // Accepts either a Class or an instance. A null argument throws NullPointerException from
        // getClass.
        return names.get(function instanceof Class ? (Class<?>) function : function.getClass());
    }
}
