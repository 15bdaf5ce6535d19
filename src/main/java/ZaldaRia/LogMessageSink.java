package ZaldaRia;

public interface LogMessageSink
{
    /**
     * Writes the specified log message, with the specified code (MessageType) to the
     * MessageSink.
     * @param MessageType The message type.
     * @param message The message to write.
     */
    public void logMessage( int MessageType, String message );

    /**
     * Writes the specified log message, with the specified code (MessageType) to the
     * MessageSink.
     * @param logLevel The log level.
     * @param MessageType The message type.
     * @param message The message to write.
     */
    public void logEntry( String logLevel, int MessageType, String message );

    public void writeBytes( byte bytes[], boolean requestData );

    /**
     * Takes the same arguments as logMessage; the method itself sets the level.
     */
    public void logWarning( int MessageType, String message );

    public void logError( int MessageType,String message );

    public void flush();
}
