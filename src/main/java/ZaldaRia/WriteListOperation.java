/*
 * Runs a NetSuite list write whose SOAP action comes from the subclass through getAction. execute
 * checks that the service URL and at least the first record# input are set, connects, and builds a
 * body that wraps every record# value in an element named after the action. It then sends the body
 * and passes the response to SearchResultParser, using the writeResponse element as the page path,
 * its baseRef as the record path and its statusDetail as the error path. getInfo returns the
 * rsb:info description of those inputs and outputs.
 */
package ZaldaRia;

import java.util.Vector;

/** Base of the NetSuite list writes (addList, upsertList, deleteList): sends the record# entries and pushes one row per writeResponse. */
public abstract class WriteListOperation extends NetSuiteOperation implements CommandInfo
{
  // The SOAP operation, e.g. addList.
  protected abstract String getAction();

  public String getInfo()
  {
    return "<rsb:info desc='Performs the " + getAction() + " request for a list of records.'>"
         + namespaceDeclaration + inputDefinitions
         + "<input name='record#' desc='The complete xml entry for a single record.' required='true'/>"
         + "<input name='pusherrors' desc='A boolean indicating if error messages in the response from NetSuite should be pushed instead of thrown as an Exception. This is useful when bulk inserting.' default='false'/>"
         + "<output name='baseref_internalid' desc='The id of the record.'/>"
         + "<output name='*' desc='Other outputs may also be returned.'/>"
         + outputDefinitions + "</rsb:info>";
  }

  public void execute(RequestContext pContext) throws ConnectorException
  {
    context = pContext;
    requireValue("webservicesurl");
    requireIndexedValue("record", 0);
    connect();

    String action = getAction();
    session.setSoapAction(action);
    session.setNamespace(String.format("urn:messages_%1$s.platform.webservices.netsuite.com", config.getValue("version")));
    // The preferences XML is appended to whatever SOAP header the session already holds.
    session.setSoapHeader(session.getSoapHeader() + buildPreferencesXml(pContext));

    StringBuilder body = new StringBuilder();
    body.append(String.format("    <%1$s xmlns=\"urn:messages_%2$s.platform.webservices.netsuite.com\">\r\n", action, config.getValue("version")));
    // Record values are inserted as given, without escaping, in index order from 0 to the count
    // minus one.
    for (int i = 0; i < pContext.getCount("record"); i++)
    {
      body.append(pContext.getIndexedValue("record", i));
    }
    body.append(String.format("    </%1$s>\r\n", action));
    session.setSoapBody(body.toString());
    session.setUrl(getEndpointUrl());
    String xmlResponse = session.send();

    // Response paths are matched in lower case; for example, addList gives
    // /envelope/body/addlistresponse/writeresponselist/writeresponse.
    String base = "/envelope/body/" + action.toLowerCase() + "response/writeresponselist/writeresponse";
    SearchResultParser parser = new SearchResultParser(pContext);
    // The parser includes error codes only when pusherrors is true; the fallback value passed is
    // false.
    parser.setIncludeErrorCodes(StringUtils.toBoolean(pContext.getValue("pusherrors"), false));
    Vector<String> records = new Vector<String>();
    records.add(base + "/baseref");
    Vector<String> errors = new Vector<String>();
    errors.add(base + "/status/statusdetail");
    Vector<String> pages = new Vector<String>();
    pages.add(base);
    parser.setPagePaths(pages);
    parser.setErrorPaths(errors);
    parser.parse(xmlResponse, records);
  }
}
