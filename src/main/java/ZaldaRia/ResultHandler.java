/*
 * Declares fifteen callbacks for receiving results, and implementations supply the behaviour.
 * openSection takes a depth and pairs in name with closeSection. The add methods each report one
 * item, value, entry or record, several of them with a boolean array of options or flags. finish
 * takes no arguments, and removeItem takes an int and a level string.
 */
package ZaldaRia;

public interface ResultHandler {
    void openSection(int depth);
    void addLabeledItem(int modifier, String label);
    void addNamedValue(String label, int type, String text);
    void setItemText(int count, String text);
    void addFlaggedEntry(int size, String amount, String id, boolean title);
    void setItemLabel(int a, String text);
    void addSummaryRow(String title, String units, String sf, String store, boolean[] flags);
    void addDetailedRecord(String a, String b, String c, String d, int asize, String e, String f, String g, String h, String i);
    void removeItem(int a, String level);
    void addLinkedEntry(String level, String messageId, String displayName, int orderId, String contentType);
    void closeSection();
    void addFullRecord(int a, String level, String messageId, String timestamp, String displayName, String[] contentType, String columnName, long length,  boolean[] options);
    void addSimpleRecord(String level, String message, boolean[] options);
    void finish();
    void addBinaryRecord(int a, String date, String b, long fileLength, int fileId, byte[] contentBytes, boolean[] options);
}
