package ZaldaRia;

/**
 * A script formatter or SQL scalar function: described by an rsb:info string.
 */
public interface Function
{
    String getInfo();
}
