package ZaldaRia;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Appends timestamped log lines to the file named by the logfile setting. */
public class FileLogger {

  private final String path;

  private FileLogger(String path) {
    this.path = path;
  }

  public static FileLogger forFile(String path) {
    return new FileLogger(path);
  }

  public void log(int level, String message) {
    synchronized (FileLogger.class) {
      Writer w = null;
      try {
        w = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8");
        w.write(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + " [" + level + "] " + message + "\r\n");
      } catch (Exception ignored) {
      } finally {
        try { if (w != null) w.close(); } catch (Exception ignored) {}
      }
    }
  }
}
