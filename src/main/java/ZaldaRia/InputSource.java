package ZaldaRia;

/**
 * The named, possibly repeated, input values of a request (query or form parameters).
 */
public interface InputSource
{
    String[] getNames();

    String[] getValues(String name);
}
