package ZaldaRia;

/**
 * Describes a SQL function the connector supports: name, return type, argument counts, aggregate.
 */
public class SqlFunction
{
    public String name;
    public String returnType;
    public int minArgs;
    public int maxArgs;
    public boolean aggregate;

    public SqlFunction(String name, String returnType, int minArgs, int maxArgs, boolean aggregate)
    {
        this.name = name;
        this.returnType = returnType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
        this.aggregate = aggregate;
    }
}
