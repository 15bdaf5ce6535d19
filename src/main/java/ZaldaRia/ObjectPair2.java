/*
 * Key-value pair that adds nothing to ObjectPair and passes both values to its constructor.
 */
package ZaldaRia;

public class ObjectPair2 extends ObjectPair {
	public ObjectPair2(Object key, Object value) {
		super(key, value);
	}
}
