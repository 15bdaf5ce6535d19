/*
 * Joins the CommandInfo and Invocable contracts into one type, adding nothing.
 */
package ZaldaRia;

public abstract interface 
CombinedOperation extends CommandInfo, Invocable
{
}
