/*
 * Public ObjectPair subclass whose constructor only forwards left and right to super.
 */
package ZaldaRia;

public class PairHolder extends ObjectPair {
	
	public PairHolder(Object left, Object right) {
		super(left, right);
	}
	
}
