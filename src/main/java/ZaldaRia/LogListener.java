/*
 * Callback contract for receiving log messages, codes, warnings, transferred data and plain lines.
 */
package ZaldaRia;

public interface LogListener {
    void logMessage(String group, int level, String msg);

    void logCode(int code, String descr);

    void logWarning(int code, String err);

    void writeData(byte[] buffer, String contentType, String url, String code, boolean[] f);

    void logLine(String descr);
}
