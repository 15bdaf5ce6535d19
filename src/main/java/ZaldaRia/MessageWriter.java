/*
 * Public contract of nineteen write operations, each taking its own mix of strings, ints,
 * booleans, and byte or string arrays, and each returning nothing. None declares a checked
 * exception, so an implementation cannot report failure through a throws clause and must handle it
 * or throw an unchecked exception. Because no method returns a value, callers get no confirmation
 * from the interface itself that anything was written.
 */
package ZaldaRia;

public interface MessageWriter
{
    public abstract void writeNumberedText(int number, String text);
    public abstract void writeTextNumberText(String text, int number, String suffix);
    public abstract void writeNumberedMarker(int number, String marker);
    public abstract void writePair(String first, String second);
    public abstract void writeFlags(String name, boolean flags[]);
    public abstract void writeSixFields(String first, String second, String third, String fourth, String fifth, boolean flag);
    public abstract void writeTextNumberMarker(String text, int number, String marker);
    public abstract void writeBinary(byte data[]);
    public abstract void writeAlert(String text);
    public abstract void writeTextTriple(String first, String second, String third, boolean flag);
    public abstract void writeAmount(String amount);
    public abstract void writeIndexedText(int index, String text);
    public abstract void writeList(String name, String items[]);
    public abstract void writeAnnotation(String text);
    public abstract void writeAddress(String address);
    public abstract void writeAck(String text);
    public abstract void writeKeyValue(String key, String value);
    public abstract void writeFlaggedTriple(String first, String second, String third, boolean flag);
    public abstract void writeNamedValue(String name, String value);
}
