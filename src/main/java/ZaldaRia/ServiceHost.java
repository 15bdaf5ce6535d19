package ZaldaRia;

/** Runs operations for a request (the request context is also its host): rows go to a listener or come back as an array. */
public interface ServiceHost {

  // Runs the operation with the connection settings plus params; each row it pushes goes to the listener.
  void execute(CommandInfo op, ResultRow params, RowListener listener) throws ConnectorException;

  // Runs the operation and returns the rows it pushed.
  ResultRow[] invoke(CommandInfo op, ResultRow params) throws ConnectorException;

  // Runs the operation registered under a name.
  ResultRow[] call(String opName, ResultRow params) throws ConnectorException;

  CacheStore getCacheStore();

  /**
   * These defaults are other names that forward unchanged, so an implementation only supplies
   * execute, invoke, call and getCacheStore.
   */
  default void executeOperation(CommandInfo op, ResultRow params, RowListener listener) throws ConnectorException {
    execute(op, params, listener);
  }

  /**
   * Unlike the two-argument invoke, this overload returns nothing and streams rows to the listener
   * through execute.
   */
  default void invoke(CommandInfo op, ResultRow params, RowListener listener) throws ConnectorException {
    execute(op, params, listener);
  }

  default void runCommand(CommandInfo op, ResultRow params, RowListener listener) throws ConnectorException {
    execute(op, params, listener);
  }

  default void search(CommandInfo op, ResultRow params, RowListener listener) throws ConnectorException {
    execute(op, params, listener);
  }

  default void query(CommandInfo op, ResultRow params, RowListener listener) throws ConnectorException {
    execute(op, params, listener);
  }

  default ResultRow[] fetch(CommandInfo op, ResultRow params) throws ConnectorException {
    return invoke(op, params);
  }

  default CacheStore getCache() {
    return getCacheStore();
  }

  /**
   * getCache and getSettings both return the same object as getCacheStore.
   */
  default CacheStore getSettings() {
    return getCacheStore();
  }
}
