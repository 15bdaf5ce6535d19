package ZaldaRia;

/**
 * The context a script operation runs a DbCommand in: the command it has prepared.
 */
public class ExecutionContext {
  protected DbCommand command;

  public ExecutionContext() {
  }

  public void prepare(DbCommand command) {
    this.command = command;
  }

  public void bind(DbCommand command) {
    prepare(command);
  }

  public void setCommand(DbCommand command) {
    prepare(command);
  }
}
