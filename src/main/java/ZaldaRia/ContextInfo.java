package ZaldaRia;

/**
 * The value a context was started with.
 */
public class ContextInfo
{
    private final Object value;

    public ContextInfo(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }
}
