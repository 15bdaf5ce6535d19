package ZaldaRia;

import java.util.Vector;

/** Lists the deleted records a getDeletedFilter selects (SOAP getDeleted), one row per deletedRecord, a page at a time. */
public class GetDeletedOperation extends NetSuiteOperation implements CommandInfo
{
  public String getInfo()
  {
    return "<rsb:info desc='Performs a GetDeleted request.'>"
         + namespaceDeclaration + inputDefinitions
         + "<input name='filter' desc='The complete getDeletedFilter element.' required='true'/>"
         + "<input name='pageindex' desc='The index of the page to return results from (API 2015.1 and later).'/>"
         + "<output name='record_internalid' desc='The internal id of the deleted record.'/>"
         + "<output name='record_type' desc='The type of the deleted record.'/>"
         + "<output name='deleteddate' desc='When the record was deleted.'/>"
         + outputDefinitions + "</rsb:info>";
  }

  public void execute(RequestContext context) throws ConnectorException
  {
    this.context = context;
    requireValue("webservicesurl");
    requireValue("filter");
    connect();

    session.setAction("getDeleted");
    session.setNamespace(String.format("urn:messages_%1$s.platform.webservices.netsuite.com", config.getValue("version")));
    session.setHeader(session.getHeader() + buildPreferencesXml(context));
    StringBuilder body = new StringBuilder();
    body.append(String.format("    <getDeleted xmlns=\"urn:messages_%1$s.platform.webservices.netsuite.com\">\r\n", config.getValue("version")));
    // The filter is inserted as given. It must be the complete getDeletedFilter element as XML.
    body.append(context.getValue("filter"));
    // pageIndex follows the filter and is added only when given. Its value is escaped.
    if (!StringUtils.isNullOrEmpty(context.getValue("pageindex"))) {
      body.append(String.format("      <pageIndex>%1$s</pageIndex>\r\n", StringUtils.escapeXml(context.getValue("pageindex"))));
    }
    body.append("    </getDeleted>\r\n");
    session.setBody(body.toString());
    session.setUrl(getEndpointUrl());
    String response = session.send();

    Vector<String> records = new Vector<String>();
    // Paths are matched in lower case. Each deletedRecord becomes one row.
    records.add("/envelope/body/getdeletedresponse/getdeletedresult/deletedrecordlist/deletedrecord");
    Vector<String> errors = new Vector<String>();
    errors.add("/envelope/body/getdeletedresponse/getdeletedresult/status/statusdetail");
    SearchResultParser parser = new SearchResultParser(context);
    parser.setErrorPaths(errors);
    parser.setUseSearchId(false);
    parser.setBasePath("/envelope/body/getdeletedresponse/getdeletedresult/");
    parser.parse(response, records);
  }
}
