package ZaldaRia;

/**
 * Callback taking one RequestContext; failures surface as ConnectorException.
 */
public interface RequestHandler {
  void handle(RequestContext context) throws ConnectorException;
}
