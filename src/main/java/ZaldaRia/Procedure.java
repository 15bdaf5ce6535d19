package ZaldaRia;

/** A procedure run in a Session: builds the request for a target operation from the call's arguments and processes it. */
public abstract class Procedure {

  public abstract void execute(Session session, ResultRow procArgs, Object[] output) throws ProcedureException;

  /** A target operation, its inputs and the listener of its rows. */
  protected static class Request {
    final CommandInfo target;
    final ResultRow inputs;
    final RowListener listener;

    Request(CommandInfo target, ResultRow inputs, RowListener listener) {
      this.target = target;
      this.inputs = inputs;
      this.listener = listener;
    }
  }

  /** The request for the target: the arguments from the first-th name on are its inputs; its rows go to the listener (none: dropped). */
  protected Request buildRequest(Session session, ResultRow args, int first, CommandInfo target, RowListener listener) {
    ResultRow inputs = new ResultRow();
    String[] names = args.getNames();
    // Names before first are the procedure's own; with first 1 every name but the first becomes an
    // input.
    for (int i = first; i < names.length; i++)
      inputs.setValue(names[i], args.getValue(names[i]));
    return new Request(target, inputs, listener);
  }

  /** Runs the request in the session, passing at most maxRows rows on (0: all); an error is raised only with failOnError. */
  protected void processRequest(Session session, final Request request, final short maxRows, boolean failOnError) throws ConnectorException {
    // An array so the anonymous listener can count; it rises only while a listener is set and a
    // limit applies.
    final int[] passed = { 0 };
    try {
      session.execute(request.target, request.inputs, new RowListener() {
        public void addRecord(ResultRow row) throws ConnectorException {
          // With maxRows 3, rows 1 to 3 are passed and later ones dropped, though the run goes on.
          if (request.listener != null && (maxRows == 0 || passed[0]++ < maxRows))
            request.listener.addRecord(row);
        }
      });
    } catch (ConnectorException e) {
      // Without failOnError an error ends the run silently; rows already passed stay passed.
      if (failOnError)
        throw e;
    }
  }
}
