package ZaldaRia;

import java.util.Vector;

public class SearchOperation extends AsyncOperation implements CommandInfo  {
  public SearchOperation() {
  }

  /**
   * Describes the accepted inputs. outputDefinitions is appended just before the closing tag,
   * after the fixed catch-all output.
   */
  public String getInfo() {
    return "<rsb:info desc='Performs a search on NetSuite.'>" +
           "<ns prefix='netsuite' name='http://www.vendor.example/ns?NetsuiteOps/v1/'/>" +
           "<input name='webservicesurl' desc='The url for the web services the user is connecting to. For example: https://webservices.na1.netsuite.com' />" +
           "<input name='resturl'   desc='The url for the rest domain the user is connecting to. For example: https://rest.na1.netsuite.com' />" +
           "<input name='systemurl' desc='The url for the system domain the user is connecting to. For example: https://system.na1.netsuite.com' />" +
           "<input name='roleid'    desc='The id of the role for the user.' />" +
           "<input name='accountid' desc='The account associated with the user.' />" +
           "<input name='user'      desc='Your netsuite user name.' />" +
           "<input name='password'  desc='Your netsuite password.' />" +
           "<input name='cookies'   desc='Optional cookies to pass to NetSuite in case a session is already established.' />" +
           "<input name='version'   desc='The version of the NetSuite API in usage.' default='2013_1' required='true'/>" +
           "<input name='usesandbox'  desc='A boolean indicating if you would like to use the sandbox.' default='false'/>" +
           "<input name='warningAsError'  desc='A boolean indicating if warnings should be returned as errors.' default='false'/>" +
           "<input name='disableMandatoryCustomFieldValidation'  desc='A boolean indicating if mandatory custom field validation should be disabled.' default='false'/>" +
           "<input name='ignoreReadOnlyFields'  desc='A boolean indicating if you would like to use the sandbox.' default='true'/>" +
           "<input name='useaggregatepostfix'  desc='A boolean indicating if you would like to append the aggregate postfix to aggregate column names.' default='true'/>" +
           "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>" +
           "<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>" +
           "<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />" +
           "<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />" +
           "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" +
           "<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />" +
           "<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />" +
           "<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />" +
           "<input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />" +
           "<input name='proxy_authtoken'   desc='The proxy authentication token.' />" +
           "<input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>" +
           "<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />" +
           "<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />" +
           "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />" +
           "<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />" +
           "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>" +
           "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>" +
           "<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/>" +
           "<input name=internalconfig#     desc='Sets a configuration setting on component.'/>" +
           "<input name='query' desc='The complete search query to submit to NetSuite. Do not include the soap Body tags.' required='true'/>" +
           "<input name='limit' desc='The maximum number of results to retrieve from NetSuite.'/>" +
           "<input name='pagesize' desc='The pagesize for each result set.' default='1000'/>" +
           "<input name='bodyfieldsonly' desc='A boolean determining if only body fields should be returned. Set this to false to return elements on line items.' default='true'/>" +
           "<input name='listnames' desc='A comma separated list of listnames to append to the output.'/>" +
           "<input name='tablename' desc='The name of the table being queried. This will be reflected in part of the aggregate output.'/>" +
           "<input name='isjoin'    desc='A boolean indicating if this is a join query. This will have an effect on the xpath and the names of the values that come back.' default='false'/>" +
           "<input name='pushonlist' desc='A list to push results on.'/>" +
           "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>" +
           "<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>" +
           "<output name='*' desc='Outputs will vary depending on the query.'/>" +
           outputDefinitions + "</rsb:info>";
  }

  /**
   * Executes the search as specified in the context
   * @param context
   * @throws ConnectorException
   */
  public void execute(RequestContext context) throws ConnectorException {
    this.context = context;
    // webservicesurl is checked before connect() is called.
    requireValue("webservicesurl");

    connect();

    // grab the initialization header
    String initializeXml = session.getHeaderXml();

    // 0 means no limit; it also stays 0 when limit is missing or not an integer.
    int limit = 0;

    if (!StringUtils.isNullOrEmpty(context.getValue("limit")) && StringUtils.isInteger(context.getValue("limit"))) {
      limit = StringUtils.parseInt(context.getValue("limit"));
    }

    // This is both the default and the maximum page size. Without an explicit pagesize, limit does
    // not shrink it.
    int pageSize = 1000;

    if (!StringUtils.isNullOrEmpty(context.getValue("pagesize")) && StringUtils.isInteger(context.getValue("pagesize"))) {
      pageSize = StringUtils.parseInt(context.getValue("pagesize"));

      // Only an explicit pagesize is range-checked; outside 10..1000 the search is rejected before
      // anything is sent.
      if (pageSize < 10 || pageSize >1000) {
        throw NetsuiteErrorFactory.createException("Search", "The page size for searches must be at least 10 and can be no greater than 1000.", new Object[0]);
      }

      // adjust the page size down if we have specified a limit that is smaller
      if (limit < pageSize && limit > 10) {
        // E.g. pagesize 1000 with limit 50 gives 50; limit 5 gives 10; limit 0 or 2000 leaves
        // 1000. A limit of exactly 10 takes the minimum branch and also gives 10.
        pageSize = limit;
      } else if (limit < pageSize && limit <= 10 && limit > 0) {
        // NetSuite imposes a minimum of 10 for the page size
        pageSize = 10;
      }
    }

    String bodyfields = "";
    // The bodyFieldsOnly element is sent only when it is false; true is the default and is left
    // out.
    if (!StringUtils.toBoolean(context.getValue("bodyfieldsonly"), true)) {
      bodyfields = "      <platformMsgs:bodyFieldsOnly>false</platformMsgs:bodyFieldsOnly>\r\n";
    }
    String templatePrefs = "    <platformMsgs:searchPreferences>\r\n" +
                           "      <platformMsgs:pageSize>" + pageSize + "</platformMsgs:pageSize>\r\n" +
                           "      <platformMsgs:disableSystemNotesForCustomFields>true</platformMsgs:disableSystemNotesForCustomFields>\r\n" +
                           "%1$s" +
                           "    </platformMsgs:searchPreferences>\r\n";
    // Fills %1$s with the optional element, or with nothing. pageSize was concatenated beforehand
    // as digits, so it cannot disturb the format.
    templatePrefs = String.format(templatePrefs, bodyfields);

    // Order matters: the initialization header, then the search preferences, then the general
    // preferences. The result replaces the session header.
    String searchRequest = initializeXml + templatePrefs;

    // add preferences
    searchRequest += buildPreferencesXml(context);

    // submit the query to NetSuite
    session.setHeaderXml(searchRequest);
    session.setOperation("search");
    // E.g. version 2013_1 gives urn:messages_2013_1.platform.webservices.netsuite.com.
    session.setNamespace(String.format("urn:messages_%1$s.platform.webservices.netsuite.com", context.getValue("version")));
    // query goes into the body as given, so it must not include the SOAP Body tags.
    session.setBodyXml(context.getValue("query"));
    session.setRequestOptions(getConnectionOptions());

    // make the call to NetSuite
    String response = session.send();

    Vector firstRecordsPaths = new Vector();

    // paths to repeat unique records
    // grab the search rowelement
    if (!StringUtils.isNullOrEmpty(context.getValue("isjoin")) && StringUtils.toBoolean(context.getValue("isjoin"),false)){
      firstRecordsPaths.add("/envelope/body/searchresponse/searchresult/searchrowlist/searchrow");
    } else {
      firstRecordsPaths.add("/envelope/body/searchresponse/searchresult/searchrowlist/searchrow/basic");
    }
    // and records list path
    firstRecordsPaths.add("/envelope/body/searchresponse/searchresult/recordlist/record");

    Vector errorPaths = new Vector();
    errorPaths.add("/envelope/body/searchresponse/searchresult/status/statusdetail");

    Vector listNames = new Vector();

    if (!StringUtils.isNullOrEmpty(context.getValue("listnames"))) {
      // Splits on commas without trimming: "a, b" gives "a" and " b". split also drops trailing
      // empty entries.
      String[] liststrings = context.getValue("listnames").split(",");
      for (int i = 0;i < liststrings.length;i++) {
        listNames.add(liststrings[i]);
      }
    }

    // parse the results from the search
    SearchResultParser parser = new SearchResultParser(context);
    // Set only when given; otherwise the parser keeps its own default.
    if (!StringUtils.isNullOrEmpty(context.getValue("pushexactnetsuiteaggregates"))){
      parser.setPushExactAggregates(StringUtils.toBoolean(context.getValue("pushexactnetsuiteaggregates"), false));
    }
    if (!StringUtils.isNullOrEmpty(context.getValue("pushonlist"))){
      parser.setPushOnList(context.getValue("pushonlist"));
    }
    parser.setErrorPaths(errorPaths);
    // The same limit that sized the pages, and 0 when none was given.
    parser.setLimit(limit);
    // Matches the common prefix of the record and error paths above.
    parser.setBasePath("/envelope/body/searchresponse/searchresult/");
    parser.setTableName(context.getValue("tablename"));
    parser.setListNames(listNames);
    // a search has no drill-down paths
    parser.parseWithOptions(response, firstRecordsPaths,null,true);
  }
}
