package ZaldaRia;

/** A listener that receives the rows an operation run through a ServiceHost pushes. */
public interface RowListener {

  /**
   * Called once for each row that is pushed, and may throw ConnectorException.
   */
  void addRecord(ResultRow row) throws ConnectorException;
}
