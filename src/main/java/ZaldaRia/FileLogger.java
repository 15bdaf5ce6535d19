package ZaldaRia;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Appends timestamped log lines to the file named by the logfile setting. */
public class FileLogger {

  private final String path;
  private long maxSize;

  private FileLogger(String path) {
    this.path = path;
  }

  public static FileLogger forFile(String path) {
    return new FileLogger(path);
  }

  /** A logger that moves the file aside, with the date and time appended to its name, once it reaches maxSize (e.g. 10MB). */
  public static FileLogger forFile(String path, String maxSize) {
    FileLogger logger = new FileLogger(path);
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\s*(\\d+)\\s*([KMG]?)B?\\s*").matcher(maxSize == null ? "" : maxSize);
    if (m.matches()) logger.maxSize = Long.parseLong(m.group(1)) << (10 * " KMG".indexOf(m.group(2).toUpperCase())); // no unit: bytes
    return logger;
  }

  public void log(int level, String message) {
    synchronized (FileLogger.class) {
      Writer w = null;
      try {
        java.io.File file = new java.io.File(path);
        if (maxSize > 0 && file.length() >= maxSize) {
          String name = file.getName(), stamp = new SimpleDateFormat("_yyyyMMdd_HHmmss_SSS").format(new Date());
          int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
          file.renameTo(new java.io.File(file.getAbsoluteFile().getParentFile(), name.substring(0, dot) + stamp + name.substring(dot)));
        }
        w = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8");
        w.write(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + " [" + level + "] " + message + "\r\n");
      } catch (Exception ignored) {
      } finally {
        try { if (w != null) w.close(); } catch (Exception ignored) {}
      }
    }
  }
}
