/*
 * Base class whose index starts at -1 until setIndex is called.
 */
package ZaldaRia;

abstract class IndexedBase 
{
	protected int index = -1;
	
	public void setIndex(int value)
	{
		index = value;
	}
}
