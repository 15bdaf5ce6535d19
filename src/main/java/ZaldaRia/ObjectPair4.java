/*
 * Public subclass of ObjectPair whose constructor only forwards both objects to the superclass.
 */
package ZaldaRia;

public class ObjectPair4
 extends ObjectPair
{
    public ObjectPair4(Object first, Object second)
    {
        super(first, second);
    }
}
