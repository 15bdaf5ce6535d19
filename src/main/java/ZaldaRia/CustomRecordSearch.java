package ZaldaRia;

import java.util.Vector;

/** Reads records by reference (SOAP getList): custom record types, custom fields and custom lists by internal or script id. */
public class CustomRecordSearch extends NetSuiteOperation implements CommandInfo
{
  public String getInfo()
  {
    return "<rsb:info desc='Performs a GetList request.'>"
         + namespaceDeclaration + inputDefinitions
         + "<input name='basereftype#' desc='The xsi type of each reference, for example CustomizationRef or RecordRef.' default='CustomizationRef'/>"
         + "<input name='type#' desc='The type of each reference, for example customRecordType or customList.'/>"
         + "<input name='internalid#' desc='The internal id of each record.'/>"
         + "<input name='scriptid#' desc='The script id of each record.'/>"
         + "<input name='listnames' desc='A comma separated list of listnames to append to the output.'/>"
         + "<input name='pushonlist' desc='A list to push results on.'/>"
         + "<input name='pusherrors' desc='A boolean indicating if error messages should be pushed instead of thrown.' default='false'/>"
         + "<output name='*' desc='Outputs will vary depending on the record.'/>"
         + outputDefinitions + "</rsb:info>";
  }

  public void execute(RequestContext context) throws ConnectorException
  {
    this.context = context;
    requireValue("webservicesurl");
    connect();

    session.setAction("getList");
    session.setNamespace(String.format("urn:messages_%1$s.platform.webservices.netsuite.com", config.getValue("version")));
    // The preferences are added after the header connect() built, not in place of it.
    session.setHeader(session.getHeader() + buildPreferencesXml(context));
    StringBuilder body = new StringBuilder();
    body.append(String.format("    <getList xmlns=\"urn:messages_%1$s.platform.webservices.netsuite.com\">\r\n", config.getValue("version")));
    // One baseRef goes out per index, and the count is whichever of internalid and scriptid has
    // more values. With neither given, the getList carries no references.
    int count = Math.max(context.getCount("internalid"), context.getCount("scriptid"));
    for (int i = 0; i < count; i++) {
      String refType = value(context, "basereftype", i);
      String id = value(context, "internalid", i), scriptId = value(context, "scriptid", i), type = value(context, "type", i);
      body.append("      <platformMsgs:baseRef");
      // An empty value leaves its attribute out, so a reference may carry an internal id, a script
      // id or both. Values are XML-escaped because they sit inside attribute quotes.
      if (id.length() > 0) body.append(" internalId=\"").append(StringUtils.escapeXml(id)).append('"');
      if (scriptId.length() > 0) body.append(" scriptId=\"").append(StringUtils.escapeXml(scriptId)).append('"');
      if (type.length() > 0) body.append(" type=\"").append(StringUtils.escapeXml(type)).append('"');
      // An empty basereftype falls back to CustomizationRef, the same as the input's declared
      // default.
      body.append(" xsi:type=\"platformCore:").append(refType.length() > 0 ? refType : "CustomizationRef").append("\"/>\r\n");
    }
    body.append("    </getList>\r\n");
    session.setBody(body.toString());
    session.setUrl(getEndpointUrl());
    String response = session.send();

    Vector<String> records = new Vector<String>();
    records.add("/envelope/body/getlistresponse/readresponselist/readresponse/record");
    Vector<String> errors = new Vector<String>();
    errors.add("/envelope/body/getlistresponse/readresponselist/readresponse/status/statusdetail");
    Vector<String> pages = new Vector<String>();
    pages.add("/envelope/body/getlistresponse/readresponselist/readresponse");
    SearchResultParser parser = new SearchResultParser(context);
    // pusherrors counts as false when it is absent or not a boolean.
    parser.setIncludeErrorCodes(StringUtils.toBoolean(context.getValue("pusherrors"), false));
    if (!StringUtils.isNullOrEmpty(context.getValue("pushonlist"))) {
      parser.setPushOnList(context.getValue("pushonlist"));
    }
    parser.setPagePaths(pages);
    parser.setErrorPaths(errors);
    parser.setListNames(GetAllOperation.listNames(context.getValue("listnames")));
    parser.parse(response, records);
  }

  // The index-th value of a multi-valued input; a single value applies to every index.
  private static String value(RequestContext context, String name, int index)
  {
    // For example, with type given once and internalid three times, indexes 0 to 2 all get that
    // one type. With two type values, index 2 gets an empty string. A null becomes an empty string
    // so callers can test its length.
    String v = context.getCount(name) > index ? context.getIndexedValue(name, index) : context.getCount(name) == 1 ? context.getValue(name) : "";
    return v == null ? "" : v;
  }
}
