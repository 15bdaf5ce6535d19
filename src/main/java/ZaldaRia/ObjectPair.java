package ZaldaRia;

/**
 * Pairs two arbitrary objects. All behaviour comes from AbstractPair.
 */
public class ObjectPair extends AbstractPair {

    /**
     * Creates a new ObjectPair.
     * 
     * @param first First value.
     * @param second Second value. 
     */
    public ObjectPair( Object first, Object second ) {
        super( first, second );
    }
}
