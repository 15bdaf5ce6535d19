package ZaldaRia;

/**
 * An implementation of StatusListener receives progress reports.
 */
public interface StatusListener
{

  /**
   * Reports a progress update.
   *
   * @param progress the progress value
   * @param message the status message
   */
  void report(int progress, String message);
}
