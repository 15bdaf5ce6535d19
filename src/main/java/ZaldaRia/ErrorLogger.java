package ZaldaRia;

/**
 * <summary>
 * Interface containing methods that can be called to log information messages, or report errors.
 * </summary>
 */
public interface ErrorLogger {
    /**
     * Reports an error.
     * @param code The code for the message.
     * @param errorLevel The error level of the message.
     * @param text The message to include with the error.
     */
    void reportError(String code, int errorLevel, String text);

    /**
     * Logs a 'warning' message.
     * @param verbosity The verbosity level of the message.
     * @param entry The contents of the message.
     */
    void logWarning(int verbosity, String entry);

    /**
     * Logs an 'informational' message.
     * @param verbosity The verbosity level of the message.
     * @param entry The contents of the message.
     */
    void logInfo(int verbosity, String entry);

    /**
     * Sets the current verbosity level.
     * @param verbosity The verbosity level.
     */
    void setVerbosity(int verbosity);

    /**
     * Records timing information.
     * @param key The key of the timer.
     * @param seconds The length of the tick.
     * @param now The current time.
     */
    void recordTiming(int key, long seconds, int now);

    /**
     * Sets the limit on logged messages.
     * @param limit The limit.
     */
    void setLimit(int limit);
}
