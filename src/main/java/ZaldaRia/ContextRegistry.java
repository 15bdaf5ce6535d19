package ZaldaRia;

/**
 * The context state of the current thread.
 */
public class ContextRegistry
{
    private static final ThreadLocal<ContextState> current = new ThreadLocal<ContextState>();

    public static ContextState getCurrent()
    {
        return current.get();
    }

    /** Sets (or with null, clears) the current thread's context. */
    public static void setCurrent(ContextState state)
    {
        if (state == null) current.remove();
        else current.set(state);
    }
}
