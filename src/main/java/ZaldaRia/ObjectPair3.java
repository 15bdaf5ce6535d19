/*
 * Passes the key and value straight to ObjectPair and adds no members of its own.
 */
package ZaldaRia;

public class ObjectPair3 extends ObjectPair {
    public ObjectPair3(Object key, Object value)
    {
        super(key, value);
    }
}
