package ZaldaRia;

/** The response parser under the name the search operations use: an AsyncResultHandler. */
public class SearchResultParser extends AsyncResultHandler {

  public SearchResultParser(RequestContext context) throws ConnectorException {
    super(context);
  }
}
