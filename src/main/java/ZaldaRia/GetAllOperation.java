package ZaldaRia;

import java.util.Vector;

/** Reads every record of a get-all record type (SOAP getAll) and pushes one row per record. */
public class GetAllOperation extends NetSuiteOperation implements CommandInfo
{
  public String getInfo()
  {
    return "<rsb:info desc='Performs a GetAll request.'>"
         + namespaceDeclaration + inputDefinitions
         + "<input name='recordtype' desc='The record type to get all records of, for example currency.' required='true'/>"
         + "<input name='listnames' desc='A comma separated list of listnames to append to the output.'/>"
         + "<input name='tablename' desc='The name of the table being queried. This will be reflected in part of the aggregate output.'/>"
         + "<input name='pushonlist' desc='A list to push results on.'/>"
         + "<input name='limit' desc='The maximum number of results to retrieve from NetSuite.'/>"
         + "<output name='*' desc='Outputs will vary depending on the record type.'/>"
         + outputDefinitions + "</rsb:info>";
  }

  public void execute(RequestContext context) throws ConnectorException
  {
    this.context = context;
    // Both inputs are checked before connect.
    requireValue("webservicesurl");
    requireValue("recordtype");
    connect();

    session.setAction("getAll");
    session.setNamespace(String.format("urn:messages_%1$s.platform.webservices.netsuite.com", config.getValue("version")));
    session.setHeader(session.getHeader() + buildPreferencesXml(context));
    // The record type is escaped because it goes into an attribute value.
    session.setBody(String.format("    <getAll xmlns=\"urn:messages_%1$s.platform.webservices.netsuite.com\">\r\n      <record recordType=\"%2$s\"/>\r\n    </getAll>\r\n",
        config.getValue("version"), StringUtils.escapeXml(context.getValue("recordtype"))));
    session.setUrl(getEndpointUrl());
    String response = session.send();

    Vector<String> records = new Vector<String>();
    // Paths are matched in lower case. Status details under the result are reported through the
    // error paths.
    records.add("/envelope/body/getallresponse/getallresult/recordlist/record");
    Vector<String> errors = new Vector<String>();
    errors.add("/envelope/body/getallresponse/getallresult/status/statusdetail");
    SearchResultParser parser = new SearchResultParser(context);
    // A push list is set only when one is given.
    if (!StringUtils.isNullOrEmpty(context.getValue("pushonlist"))) {
      parser.setPushOnList(context.getValue("pushonlist"));
    }
    parser.setErrorPaths(errors);
    // When limit is absent, 0 is passed.
    parser.setLimit(StringUtils.toInt(context.getValue("limit"), 0));
    parser.setBasePath("/envelope/body/getallresponse/getallresult/");
    parser.setTableName(context.getValue("tablename"));
    parser.setListNames(listNames(context.getValue("listnames")));
    parser.parse(response, records);
  }

  /**
   * Splits on commas and trims each part. " a, b ,c" gives [a, b, c], "a,,b" keeps an empty middle
   * entry, and trailing empties are dropped by String.split. Null or empty gives an empty list.
   */
  static Vector<String> listNames(String names)
  {
    Vector<String> list = new Vector<String>();
    if (!StringUtils.isNullOrEmpty(names)) {
      String[] parts = names.split(",");
      for (int i = 0; i < parts.length; i++) list.add(parts[i].trim());
    }
    return list;
  }
}
