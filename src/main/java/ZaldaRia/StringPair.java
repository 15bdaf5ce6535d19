package ZaldaRia;

/** Simple class used to store a string pair (name, value).
 */
public class StringPair implements Cloneable
{
    private String first  = "";
    private String second = "";

    public StringPair()
    {
        // Both values default to empty strings.
        this("", "");
    }

    public StringPair(String first, String second)
    {
        // Values are stored as given; a null value makes pairsEqual throw.
        this.first = first;
        this.second = second;
    }

    public String getFirst()
    {
        return first;
    }

    public String getSecond()
    {
        return second;
    }

    public Object clone() throws CloneNotSupportedException
    {
        // Shallow copy: the copy shares the same String instances.
        return super.clone();
    }

    public static StringPair copyOf(Object source)
    {
        // if there was nothing to copy, return null.
        if ( source == null ) return null;

        // Create the new StringPair and initially set the values to empty.
        StringPair newPair = new StringPair();

        // Attempt to copy the properties.
        if ( source instanceof StringPair )
        {
            StringPair sourcePair = (StringPair)source;
            newPair.first = sourcePair.first;
            newPair.second = sourcePair.second;
        }

        return newPair;
    }

    /** Convenience method for equality checks of two StringPair objects. If these objects are null they will
     *  be converted to a StringPair with empty string values and equality tested on that basis.
     *
     *  @param lhsObject The left-hand StringPair object to compare for value equality.
     *  @param rhsObject The right-hand StringPair object to compare for value equality.
     *  @return True if the two StringPair objects are considered equal by value. False otherwise.
     */
    public static boolean pairsEqual(Object lhsObject, Object rhsObject)
    {
        // A null side counts as ("", ""), so null equals a pair of two empty strings. A non-null
        // object that is not a StringPair throws ClassCastException.
        StringPair lhs = (lhsObject != null) ? (StringPair)lhsObject : new StringPair();
        StringPair rhs = (rhsObject != null) ? (StringPair)rhsObject : new StringPair();

        // The comparison is case-sensitive on both values.
        return lhs.first.equals(rhs.first) && lhs.second.equals(rhs.second);
    }
}
