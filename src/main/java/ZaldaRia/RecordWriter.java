/*
 * Declares callbacks that write output records (text, fields, attributes, elements, comments,
 * indexed values and raw bytes) along with entry, warning and error logging and code and level
 * setters.
 */
package ZaldaRia;

public interface RecordWriter
{
void logEntry(int type, String category);
void logWarning(int type, String category);
void setCode(int aCode);
void writeText(String text);
void writeField(String cname2, String ctype2, String ctype3, String cname3);
void logError(int type, String category);
void writeAttribute(String name, String value);
void writeFlagAttribute(String name, String value, boolean flag);
void writeElement(String tag, String category2, String category3, String category4, String category5, boolean flag);
void readBlob(byte[] blob, String cname2, String ctype2, String ctype3, boolean[] flags);
void writeComment(String comment);
void setLevel(int level);
void writeIndexed(String arraySuffix, int index, String value);
void writeBytes(int type, long offset, int length, byte[] data);
}
