package ZaldaRia;

public class ObjectPair extends AbstractPair {

    /**
     * Creates a new ObjectPair.
     * 
     * @param s1 First value.
     * @param o2 Second value. 
     */
    public ObjectPair( Object s1, Object o2 ) {
        super( s1, o2 );
    }
}
