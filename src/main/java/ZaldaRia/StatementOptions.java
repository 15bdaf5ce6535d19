package ZaldaRia;

/**
 * What a statement is created with: its connection and the result set type, concurrency and holdability asked for.
 */
public class StatementOptions {
  public ConnectionImpl connection;
  public int resultSetType;
  public int resultSetConcurrency;
  public int resultSetHoldability;

  public StatementOptions(ConnectionImpl connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
    this.connection = connection;
    this.resultSetType = resultSetType;
    this.resultSetConcurrency = resultSetConcurrency;
    this.resultSetHoldability = resultSetHoldability;
  }
}
