/*
 * Declares callbacks for server log entries, codes and status text, messages, accept and close
 * events, raw byte ranges, flushes and errors. The methods only receive values; none returns one.
 */
package ZaldaRia;

/**
 * Receives server log and connection events.
 */

public interface ServerLogListener {
    void onEntry(String id, String name, String value, String detail);
    void onText(String id, String text);
    void onCodeText(int code, String text);
    void onEvent(String id, int code, String text);
    void onStatus(int code, String text);
    void onMessage(String id, String text);
    /**
     * The boolean array lets an implementation write a value into accept[0] for the caller to
     * read.
     */
    void onAccept(String address, boolean[] accept);
    void onRequest(String id, String name, String value, String type, String detail, boolean flag);
    void onClose(String id, int code, String text);
    void onStop(int code);
    void onBytes(int code, long offset, int length, byte[] data);
    void onFlush(int code);
    void onError(int code, String text);
}
