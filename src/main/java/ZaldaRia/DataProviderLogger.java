/*
 * Formats log entries and hands them to a LogSink under the name "log". logError turns an
 * exception into text according to its type. Every path ends in writeLog, which normalizes the
 * script path and builds a CacheEntry holding script, type, message and timestamp.
 */
package ZaldaRia;

import java.io.File;

public class DataProviderLogger {
  public static String providerName = "NetSuite Data Provider";

  private LogSink logSink = null;

  DataProviderLogger(LogSink logSink) {
    this.logSink = logSink;
  }

  public void logError(String message, Exception e) {
      logError("", message, e);
  }

  public void logError(String script, String message, Exception e) {

    String text = "";

    if (message != null)
      text += message + " \n";

    // The message text has already been built, but an IgnoredException suppresses the whole entry.
    if (e instanceof IgnoredException)
      return;

    if (e instanceof MappingException) 
    {
      MappingException me = (MappingException) e;
      text += me.getTag() + ": " + me.getMessage() + " \n" + me.getLocation();

    } else if (e instanceof ConnectorException) {

      ConnectorException ce = (ConnectorException) e;
      text += ce.getTag() + ": " + ce.getMessage();

    } else {
      text += AppException.describe(e);
    }

    writeLog(script, "error", text);

  }

  public void logMessage(String type, String message) {
    writeLog("", type, message);
  }

  public void writeLog(String script, String type, String message) {
    // A null or empty message writes nothing at all.
    if (message == null || message.length() <= 0)
      return;

    File file = new File(script);
    // Only paths of existing files are rewritten: backslashes become slashes and a "~" prefix is
    // forced. If toRelativePath gives "scripts\a.rsb", the result is "~/scripts/a.rsb", and
    // "/a.rsb" becomes "~/a.rsb".
    if (file.exists()) {
      script = MapKeys.toRelativePath(script).replaceAll("\\\\", "/");

      if (script.startsWith("/"))
        script = "~" + script;

      if (!script.startsWith("~"))
        script = "~/" + script;
    }

    CacheEntry entry = new CacheEntry();
    entry.set("script", script);
    entry.set("type", type);
    entry.set("message", message);
    entry.set("timestamp", currentTimestamp());

    // Without a sink the entry is built and then discarded.
    if ( logSink != null)
      logSink.write("log", entry, null);

  }

  public static String currentTimestamp() {
    DateValue date = new DateValue();
    return date.format("yyyy-MM-dd'T'HH:mm:ss.fff zzzz");
  }

}
