package ZaldaRia;

/**
 * DataSource implements the base interface for any connector target. This serves as the root interface from which all 
 * dependent interfaces descend.
 */
public interface DataSource extends Describable, Invocable 
{
}
