/*
 * Logging contract for request handling: plain messages, levelled ones (debug, warn, error, fatal,
 * trace), and structured entries for requests, arguments, name-value pairs, indented lines and
 * content details.
 */
package ZaldaRia;

public abstract interface
RequestLogger
{
    public void
    log(String info);

    public void
    logDebug(String info);

    public void
    logRequest(String name, String target, String method, boolean debugMode);

    public void
    logWarn(String info);

    public void
    logLine(int depth, String info);

    public void
    logArgs(String name, String[] inputs);

    public void
    logError(String info);

    public void
    logFatal(String info);

    public void
    logTrace(String info);

    public void
    logPair(String name, String value);

    public void
    logDetail(String name, String source, String contentType, boolean sentInRequest);

    public void
    logNamed(String logMsg, String commandName);
}
