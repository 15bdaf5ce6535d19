/*
 * Mutable int box with an isChanged flag that starts false.
 */
package ZaldaRia;

class IntHolder 
{
	int value;
	boolean isChanged = false;
	
	IntHolder(int value)
	{
		this.value = value;
	}
}
