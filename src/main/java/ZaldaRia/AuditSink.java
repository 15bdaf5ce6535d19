package ZaldaRia;

/**
 * Collects log entries.
 */
public interface AuditSink {
    /**
     * The audit category comes first here, but logTransfer and logRecord take it in the middle of
     * their lists, so match arguments by name when calling.
     */
    void logEventCode(String auditCategory, int code, String message);

    void logText(String auditCategory, String txt);

    void logDetail(String auditCategory, String key, String value);

    void logWarning(String auditCategory, String key, String value);

    void logTransfer(String orgSource, String orgTarget, String file, String auditCategory, String user, long fileTimestamp);

    void logRecord(String orgSource, long duration, String cur, String orgTarget, String statusMessage, String auditCategory, String size, String file, String portUse);

    /**
     * Logs a message including the integer code.
     *
     * @param code The integer code for the log entry.
     * @param message The human-readable message for the log entry.
     */
    void logCodeMessage(int code, String message);

    /**
     * Logs just an integer code for the log entry.
     *
     * @param code The integer code itself.
     */
    void logCode(int code);

    /**
     * bytes is a long, so counts past the int range can be reported; direction and source are
     * passed through as given.
     */
    void logSized(int code, long bytes, int direction, String source);

    void logLevel(int level);
}
