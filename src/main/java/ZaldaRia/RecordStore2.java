package ZaldaRia;

import java.util.Hashtable;

interface RecordStore2
{
    Hashtable[] fetchRows( String expr );
    void storeRows(String expression, Hashtable rowObjects[]);
}
