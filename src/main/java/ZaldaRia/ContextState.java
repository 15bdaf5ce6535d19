package ZaldaRia;

/**
 * The state of a running context: its info, the item being processed and the result so far.
 */
public class ContextState
{
    private final ContextInfo info;
    private final ContextItem item;
    private final Object result;

    public ContextState(ContextInfo info, ContextItem item, Object result)
    {
        this.info = info;
        this.item = item;
        this.result = result;
    }

    public ContextInfo getInfo()
    {
        return info;
    }

    public ContextItem getItem()
    {
        return item;
    }

    public Object getResult()
    {
        return result;
    }
}
