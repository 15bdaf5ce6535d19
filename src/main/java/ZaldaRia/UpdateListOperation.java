/*
 * Sends a NetSuite updateList SOAP request built from the indexed record inputs and hands the
 * response to a SearchResultParser. execute first checks the required inputs, then connects. It
 * then sets the URL, the SOAP action, a namespace built from the version, and a header extended
 * with preferences. Next it builds a body that wraps every record's XML in one updateList element
 * and sends it. The response is parsed with fixed paths for each write response, its base
 * reference and its status details.
 */
package ZaldaRia;

import java.util.Vector;

public class UpdateListOperation extends NetSuiteOperation implements CommandInfo
{

  /**
   * The record# input is indexed, and execute reads it from index 0 up to its count. The inherited
   * outputDefinitions string is appended just before the closing tag.
   */
  public String getInfo()
  {
    return "<rsb:info desc='Inserts a list of records.'>"
	 +"<ns prefix='netsuite' name='http://www.vendor.example/ns?NetsuiteOps/v1/'/>"
         +"<input name='webservicesurl' desc='The url for the web services the user is connecting to. For example: https://webservices.na1.netsuite.com' />"
         +"<input name='resturl'   desc='The url for the rest domain the user is connecting to. For example: https://rest.na1.netsuite.com' />"
         +"<input name='systemurl' desc='The url for the system domain the user is connecting to. For example: https://system.na1.netsuite.com' />"
         +"<input name='roleid'    desc='The id of the role for the user.' />"
         +"<input name='accountid' desc='The account associated with the user.' />"
         +"<input name='user'      desc='Your netsuite user name.' />"
         +"<input name='password'  desc='Your netsuite password.' />"
         +"<input name='cookies'   desc='Optional cookies to pass to NetSuite in case a session is already established.' />"
         +"<input name='version'   desc='The version of the NetSuite API in usage.' default='2013_1' required='true'/>"
         +"<input name='usesandbox'  desc='A boolean indicating if you would like to use the sandbox.' default='false'/>"
         +"<input name='warningAsError'  desc='A boolean indicating if warnings should be returned as errors.' default='false'/>"
         +"<input name='disableMandatoryCustomFieldValidation'  desc='A boolean indicating if mandatory custom field validation should be disabled.' default='false'/>"
         +"<input name='ignoreReadOnlyFields'  desc='A boolean indicating if you would like to use the sandbox.' default='true'/>"
         +"<input name='useaggregatepostfix'  desc='A boolean indicating if you would like to append the aggregate postfix to aggregate column names.' default='true'/>"
         +"<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"
         +"<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>"
         +"<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />"
         +"<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />"
         +"<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />"
         +"<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />"
         +"<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />"
         +"<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />"
         +"<input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />"
         +"<input name='proxy_authtoken'   desc='The proxy authentication token.' />"
         +"<input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>"
         +"<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />"
         +"<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />"
         +"<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />"
         +"<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />"
         +"<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>"
         +"<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"
         +"<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/>"
         +"<input name=internalconfig#     desc='Sets a configuration setting on component.'/>"
         +"<input name='record#' desc='The complete xml entry for a single record.'/>"
         +"<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"
         +"<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>"
         +"<input name='pusherrors' desc='A boolean indicating if error messages in the response from NetSuite should be pushed instead of thrown as an Exception. This is useful when bulk inserting.' default='false'/>"
         +"<output name='baseref_internalid' desc='The id of the deleted record.'/>"
         +"<output name='*' desc='Other outputs may also be returned.'/>"
         + outputDefinitions + "</rsb:info>";
  }
  
  public void execute(RequestContext pContext) throws ConnectorException
  {
 
    // The request is stored in the inherited context field before any other step runs.
    context = pContext;

    // Both checks run before connect(): webservicesurl, and the record at index 0, which the loop
    // below starts from.
    requireValue("webservicesurl");
    requireIndexedValue("record",0);

  
    connect();
    
    // The later setUrl(getEndpointUrl()) call just before send is the one in force when the
    // request goes out.
    session.setUrl( getWebServicesUrl() );
    session.setSoapAction("updateList");    
    // The version is placed in the namespace. For example, version 2013_1 gives
    // urn:messages_2013_1.platform.webservices.netsuite.com, and the same value is used for the
    // body element below.
    session.setNamespace(String.format("urn:messages_%1$s.platform.webservices.netsuite.com",pContext.getValue("version")));
    // Preferences built from the request are appended after the header the session already holds,
    // so they come last in the SOAP header.
    String header = session.getSoapHeader();
    String prefs =buildPreferencesXml(pContext);
    header = header + prefs;
    session.setSoapHeader(header);
      
    StringBuilder SB = new StringBuilder();
    String xmlBody;
    
    // Checked only after connect() and header setup, so a missing account id is reported after
    // connect() has already run.
    if( StringUtils.isNullOrEmpty( pContext.getValue("accountid") ) )
    {
      throw NetsuiteErrorFactory.createException("UpdateList", "An account must be specified in order to login to NetSuite.");
    }
    
    // Every record's XML is appended verbatim with nothing between entries, so records 0..count-1
    // appear in index order inside this single element.
    SB.append(String.format("    <updateList xmlns=\"urn:messages_%1$s.platform.webservices.netsuite.com\">\r\n", pContext.getValue("version")));
    
    for(int i=0;i< pContext.getCount("record"); i++)
    {
      SB.append( pContext.getIndexedValue("record",i) );
    }
      
    SB.append( "    </updateList>\r\n" );
    xmlBody = SB.toString();
    
    session.setSoapBody(xmlBody);
    
    session.setUrl( getEndpointUrl() );
    // The request goes to the endpoint URL, and the whole response text is kept for parsing.
    String xmlResponse = session.send();
    
    SearchResultParser srp = new SearchResultParser(pContext);
    
    int indexStartOfData = 0;
    // When pusherrors is empty, the parser is left at its own setting. Otherwise the text is read
    // as a boolean, with false as the fallback.
    if(!StringUtils.isNullOrEmpty(pContext.getValue("pusherrors"))){
      srp.setIncludeErrorCodes(StringUtils.toBoolean(pContext.getValue("pusherrors"),false));
    }
    
    Vector recordPaths = new Vector();
    
    // Each writeresponse's baseref is taken as a record; the same writeresponse is a page and its
    // status/statusdetail an error.
    recordPaths.add("/envelope/body/updatelistresponse/writeresponselist/writeresponse/baseref");
    
    Vector errorPaths = new Vector();
    errorPaths.add("/envelope/body/updatelistresponse/writeresponselist/writeresponse/status/statusdetail");
    
    
    Vector pagePaths = new Vector();
    pagePaths.add("/envelope/body/updatelistresponse/writeresponselist/writeresponse");
    // Page and error paths are set on the parser before parse, which receives the record paths
    // directly.
    srp.setPagePaths(pagePaths);
    
    srp.setErrorPaths(errorPaths);

    srp.parse(xmlResponse,recordPaths);
    
  }
}
