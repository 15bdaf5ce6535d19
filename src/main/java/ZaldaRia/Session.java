package ZaldaRia;

/** A session procedures run in: an operation context whose registered operations are the procedures' targets. */
class Session extends OperationContext {
  public Session(CacheStore store) {
    super(store, null, null);
  }

  /** The procedure the arguments name (their "procedure" value), taken out of them when remove is set. */
  public String getTargetName(ResultRow args, boolean remove) {
    String name = args.getValue("procedure");
    if (remove)
      args.remove("procedure");
    return name;
  }

  /** The operation registered under the name. */
  public CommandInfo getTarget(String name) throws ConnectorException {
    CommandInfo op = name == null ? null : operations.get(name.toLowerCase());
    if (op == null)
      throw NetsuiteErrorFactory.createException("Core", "The operation {0} was not found.", name);
    return op;
  }
}
