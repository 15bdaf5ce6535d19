package ZaldaRia;

/**
 * A loaded script: the compiled tag tree, its rsb:info and its error handling settings.
 */
public class Script
{
    public final String path;
    public final Element root;
    Result info;
    private final ErrorState errorState = new ErrorState();

    public Script(String path, Element root)
    {
        this.path = path;
        this.root = root;
    }

    /** The script's rsb:info, or null when it has none. */
    public Result getInfo()
    {
        return info;
    }

    public Result getResult()
    {
        return info;
    }

    public ErrorState getErrorState()
    {
        return errorState;
    }
}
