/*
 * Public write-only sink contract for bytes, text, coded text, lines and a footer; none of its
 * methods declares a checked exception.
 */
package ZaldaRia;

public interface MessageSink2
{
    public abstract void writeBytes(byte data[]);
    public abstract void writeText(String text);
    public abstract void writeCodeText(int code, String text);
    public abstract void writeLine(String line);
    public abstract void writeFooter(String footer);
}
