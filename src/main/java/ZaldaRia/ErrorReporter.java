package ZaldaRia;

/** An interface for reporting errors. */
public interface ErrorReporter {

  /**
   *  Report an error with a message.
   */
  void reportError(int resource, String errorMessage);

  /**
   * Report an error by its code.
   */
  void reportCode(int key);
}
