package ZaldaRia;

import java.util.Vector;

/** Command EXECUTEOPERATION: sends one NetSuite SOAP operation with the given request body and pushes the records of its response. */
public class ExecuteOperationCommand extends BaseConnectorCommand implements RowListener
{
  public String getInfo()
  {
    // Uses the Request's description, so the command and the operation list the same inputs.
    return new Request().getInfo();
  }

  public void execute(RequestContext ctx) throws ConnectorException
  {
    initialize(ctx);
    params.set("operation", ctx.getValue("operation"));
    params.set("body", ctx.getValue("body"));
    params.set("resultpath", ctx.getValue("resultpath"));
    runOperation(new Request(), ctx, params, this);
  }

  public void addRecord(ResultRow row) throws ConnectorException
  {
    // Every field of the record is copied onto the output item.
    CommandFactory.copyToItem(row, context.getItem());
    context.pushRow();
  }

  /** The SOAP request itself, over the connection's endpoint and credentials. */
  static class Request extends NetSuiteOperation implements CommandInfo
  {
    public String getInfo()
    {
      return "<rsb:info desc='Executes a NetSuite web services operation with the given request body.'>"
           + namespaceDeclaration + inputDefinitions
           + "<input name='operation' desc='The name of the operation, for example getList.' required='true'/>"
           + "<input name='body' desc='The XML inside the operation element of the request.' required='true'/>"
           + "<input name='resultpath' desc='The path of the records below the response element, for example readResponseList/readResponse/record. By default the response element itself.'/>"
           + "<output name='*' desc='The fields of each record of the response.'/>"
           + outputDefinitions + "</rsb:info>";
    }

    public void execute(RequestContext pContext) throws ConnectorException
    {
      context = pContext;
      // All required inputs are checked before connect, so a missing one fails before any session
      // is opened.
      requireValue("webservicesurl");
      requireValue("operation");
      requireValue("body");
      connect();

      String action = pContext.getValue("operation");
      // The operation name is the SOAP action, the body element and the stem of the response
      // element.
      session.setSoapAction(action);
      session.setNamespace(String.format("urn:messages_%1$s.platform.webservices.netsuite.com", config.getValue("version")));
      // The preferences go after the header that connect built.
      session.setSoapHeader(session.getSoapHeader() + buildPreferencesXml(pContext));
      // The body is inserted without escaping, so it must be well-formed XML. For example,
      // operation getList wraps it in <getList xmlns="urn:messages_<version>...">.
      session.setSoapBody(String.format("    <%1$s xmlns=\"urn:messages_%2$s.platform.webservices.netsuite.com\">\r\n%3$s\r\n    </%1$s>\r\n",
          action, config.getValue("version"), pContext.getValue("body")));
      session.setUrl(getEndpointUrl());
      String xmlResponse = session.send();

      // Response paths are matched in lower case. For example, getList with resultpath
      // readResponseList/readResponse/record gives
      // /envelope/body/getlistresponse/readresponselist/readresponse/record.
      String base = "/envelope/body/" + action.toLowerCase() + "response";
      String path = pContext.getValue("resultpath");
      Vector<String> records = new Vector<String>();
      records.add(StringUtils.isNullOrEmpty(path) ? base : base + "/" + path.toLowerCase());
      new SearchResultParser(pContext).parse(xmlResponse, records);
    }
  }
}
