/*
 * Context entry named "_log" that sends info, error and warning messages to the context's logger,
 * tagged with the session id, and keeps the last text of each category. A select for any category
 * returns this entry, and a read returns the stored text.
 */
package ZaldaRia;

import java.util.Vector;

class LogChannel extends NamedEntry {
    public static String LOG_NAME = "_log";

    DataProviderLogger logSink = null;

    CacheStore context = null;

    String infoMessage = "";
    String errorMessage = "";
    String warningMessage = "";

    public LogChannel(CacheStore context) {
        name = LOG_NAME;
        this.context = context;
    }

    @Override
    public CacheEntry select(String cat, boolean parent) {
        return this;
    }

    @Override
    public String getCategoryMessage(String cat, boolean parent) {
        // Category names are compared case-insensitively, and unknown names give null.
        if (cat.toLowerCase().equals("info")) {
            return infoMessage;
        } else if (cat.toLowerCase().equals("error")) {
            return errorMessage;
        } else if (cat.toLowerCase().equals("warning")) {
            return warningMessage;
        } else {
            return null;
        }
    }

    @Override
    public void logMessage(String cat, String text) {
        // The logger is fetched from the context on first use. While it is null, messages are
        // neither written nor stored, and categories other than the three known ones are always
        // ignored.
        if (logSink == null) {
            logSink = context.logger;
        }

        if (logSink != null) {
            if (cat.toLowerCase().equals("info")) {
                infoMessage = text;
                logSink.writeLog(context.session.id, "info", text);
            } else if (cat.toLowerCase().equals("error")) {
                errorMessage = text;
                logSink.writeLog(context.session.id, "error", text);
            } else if (cat.toLowerCase().equals("warning")) {
                warningMessage = text;
                logSink.writeLog(context.session.id, "warning", text);
            }
        }
    }

    @Override
    public Vector listCategories(String cat, boolean parent) {
        Vector result = new Vector();
        result.add("error");
        result.add("info");
        result.add("warning");
        return result;
    }

}
