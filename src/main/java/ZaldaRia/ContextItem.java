package ZaldaRia;

/**
 * The item a context is processing, with the response it got.
 */
public class ContextItem
{
    private final Object response;

    public ContextItem(Object response)
    {
        this.response = response;
    }

    public Object getResponse()
    {
        return response;
    }
}
