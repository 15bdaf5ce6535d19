package ZaldaRia;

/** An operation: its rsb:info description (inputs, outputs) and its run over a request context. */
public interface CommandInfo {

  String getInfo();

  void execute(RequestContext context) throws ConnectorException;
}
