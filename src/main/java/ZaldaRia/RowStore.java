/*
 * Contract for storing and fetching arrays of row hashtables by expression string.
 */
package ZaldaRia;

import java.util.Hashtable;

interface RowStore
{
    Hashtable[] fetchRows( String expr );
    void storeRows(String expression, Hashtable rowObjects[]);
}
