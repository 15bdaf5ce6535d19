/*
 * Runs a NetSuite searchMoreWithId SOAP call that fetches one page of an earlier search, then
 * feeds the response to a SearchResultParser. getInfo describes the accepted inputs. execute
 * connects and extends the session header with search preferences. It then sets the action,
 * namespace and body, sends the request, and configures the parser with record paths, error paths,
 * limit, table name and list names before parsing. xmlText escapes the search id and page index
 * put into the body.
 */
package ZaldaRia;

import java.util.Vector;

//Search for records at a certain position given a search result id from a previous search.
public class SearchMoreWithId extends NetSuiteOperation implements CommandInfo{
	/**
	 * Lists each accepted input with its defaults and appends the inherited outputDefinitions
	 * inside the closing rsb:info element.
	 */
	public String getInfo(){
		return "<rsb:info desc='Gets more results from NetSuite given a search id and the page index to start searching on.'>" +
			"<ns prefix='netsuite' name='http://www.acme-soft.example/ns?NetsuiteOps/v1/'/>" +
			"<input name='webservicesurl' desc='The url for the web services the user is connecting to. For example: https://webservices.na1.netsuite.com' />" +
			"<input name='resturl'   desc='The url for the rest domain the user is connecting to. For example: https://rest.na1.netsuite.com' />" +
			"<input name='systemurl' desc='The url for the system domain the user is connecting to. For example: https://system.na1.netsuite.com' />" +
			"<input name='roleid'    desc='The id of the role for the user.' />" +
			"<input name='accountid' desc='The account associated with the user.' />" +
			"<input name='user'      desc='Your netsuite user name.' />" +
			"<input name='password'  desc='Your netsuite password.' />" +
			"<input name='cookies'   desc='Optional cookies to pass to NetSuite in case a session is already established.' />"+
			"<input name='version'   desc='The version of the NetSuite API in usage.' default='2013_1' required='true'/>"+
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
			"<input name='limit' desc='The maximum number of results to retrieve from NetSuite.'/>" +
			"<input name='pagesize' desc='The pagesize for each result set.' default='1000'/>" +
			"<input name='bodyfieldsonly' desc='A boolean determining if only body fields should be returned. Set this to false to return elements on line items.' default='true'/>" +
			"<input name='limit' desc='The total number of results to return.'/>" +
			"<input name='searchid' desc='The id of the search to continue returning results from.' required='true' />" +
			"<input name='pageindex' desc='The index of the page to return results from.' required='true'/>" +
			"<input name='listnames' desc='A comma separated list of listnames to append to the output.'/>" +
			"<input name='tablename' desc='The name of the table being queried. This will be reflected in part of the aggregate output.'/>" +
			"<input name='isjoin'    desc='A boolean indicating if this is a join query. This will have an effect on the xpath and the names of the values that come back.' default='false'/>" +
			"<input name='pushonlist' desc='A list to push results on.'/>" +
			"<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>" +
			"<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>" +
			"<output name='*' desc='Outputs will vary depending on the query.'/>" +
			outputDefinitions +
			"</rsb:info>";
	}

    /**
     * Order matters: context must be set before requireValue and connect, and connect must come
     * before any use of session, whose existing header starts the new one.
     */
    public void execute(RequestContext context)throws ConnectorException{
    	this.context = context;
    	
    	requireValue("webservicesurl");

    	connect();

    	StringBuilder sb = new StringBuilder(session.getHeader());

    	// limit stays 0 when the input is absent or not an integer, and that 0 is also what the
    	// parser receives.
    	int limit =0;
    	if(!StringUtils.isNullOrEmpty(context.get("limit")) && StringUtils.isInteger(context.get("limit"))){
    		limit = StringUtils.toInt(context.get("limit"));
    	}
    	
	    // The page size is checked and adjusted only when a pagesize input is given; otherwise
	    // 1000 is used even if limit is smaller.
	    int pageSize = 1000;
	    if(!StringUtils.isNullOrEmpty(context.get("pagesize")) && StringUtils.isInteger(context.get("pagesize"))){
	    	pageSize = StringUtils.toInt(context.get("pagesize"));
	    
	    	// Out-of-range sizes fail: pagesize 5 or 2000 throws.
	    	if(pageSize < 10 || pageSize > 1000){
	    		throw NetsuiteErrorFactory.createException("SearchMoreWithId", "The page size for searches must be at least 10 and can be no greater than 1000.", new Object[0]);
	    	}
	    	// A limit above 10 and below the page size shrinks the page to the limit. Limit 50
	    	// with pagesize 1000 asks for 50 rows, while limit 10 or 5 leaves the page at 1000.
	    	if(limit < pageSize && limit > 10 && limit > 0){
	    		pageSize = limit;
	    	}
	    }
	   
    	
	    sb.append("    <platformMsgs:searchPreferences>\r\n");
	    sb.append("      <platformMsgs:pageSize>").append(pageSize).append("</platformMsgs:pageSize>\r\n");
	    sb.append("      <platformMsgs:disableSystemNotesForCustomFields>true</platformMsgs:disableSystemNotesForCustomFields>\r\n");
	    // bodyfieldsonly defaults to true, so the element is written only when it is false.
	    if(!StringUtils.toBoolean(context.get("bodyfieldsonly"), true)){
	    	sb.append("      <platformMsgs:bodyFieldsOnly>false</platformMsgs:bodyFieldsOnly>\r\n");
	    }
	    sb.append("    </platformMsgs:searchPreferences>\r\n");
	    // The other request preferences follow the search preferences in the same header, which
	    // then replaces the session's header.
	    sb.append(buildPreferencesXml(context));
	    session.setHeader(sb.toString());
	    StringBuilder secSb = new StringBuilder();
	    
	    session.applySettings(getConnectionOptions());
	    session.setAction("searchMoreWithId");
	    // The namespace embeds the version input: version 2013_1 gives
	    // urn:messages_2013_1.platform.webservices.netsuite.com.
	    session.setNamespace(String.format("urn:messages_%1$s.platform.webservices.netsuite.com", context.get("version")));
	    secSb.append("    <searchMoreWithId>\r\n");
	    // Both values are XML-escaped before going into the body.
	    secSb.append(String.format("      <searchId>%1$s</searchId>\r\n", xmlText(context.get("searchId")))); 
    	secSb.append(String.format("      <pageIndex>%1$s</pageIndex>\r\n", xmlText(context.get("pageIndex"))));
    	secSb.append("    </searchMoreWithId>\r\n");
	    session.setBody(secSb.toString());
	    session.applySettings(getConnectionOptions());
    	// send performs the call and returns the raw response text parsed below.
    	String strResponse = session.send();
		    
	    Vector recordPaths = new Vector();
	    // Join queries read whole searchrow elements, and other searches read only their basic
	    // child. recordlist/record is always added as well, so the parser gets both the row and
	    // the record shapes.
	    if(!StringUtils.isNullOrEmpty(context.get("isjoin")) && StringUtils.toBoolean(context.get("isjoin"), false)){
	    	recordPaths.add("/envelope/body/searchmorewithidresponse/searchresult/searchrowlist/searchrow");
	    }else{
	    	recordPaths.add("/envelope/body/searchmorewithidresponse/searchresult/searchrowlist/searchrow/basic");
	    }
	    recordPaths.add("/envelope/body/searchmorewithidresponse/searchresult/recordlist/record");
	    
	    Vector errorPaths = new Vector();
	    errorPaths.add("/envelope/body/searchmorewithidresponse/searchresult/status/statusdetail");
	    
	    Vector listNamesVec = new Vector();
	    // Names are split on commas without trimming, so "a, b" yields "a" and " b".
	    if(!StringUtils.isNullOrEmpty(context.get("listnames"))){
	    	String[] listNameArr = context.get("listnames").split(",");
	    	for(int x=0; x < listNameArr.length; x++){
	    		listNamesVec.add(listNameArr[x]);
	    	}
	    }
	    
	    SearchResultParser parser = new SearchResultParser(context);
	    // These parser options are set only when the input is non-empty, so the parser's own
	    // defaults apply otherwise.
	    if(!StringUtils.isNullOrEmpty(context.get("pushexactnetsuiteaggregates"))){
	    	parser.setPushExactAggregates(StringUtils.toBoolean(context.get("pushexactnetsuiteaggregates"), false));
	    }
	    if(!StringUtils.isNullOrEmpty(context.get("pushonlist"))){
	    	parser.setPushOnList(context.get("pushonlist"));
	    }
	    parser.setErrorPaths(errorPaths);
	    
	    parser.setLimit(limit);

	    parser.setBasePath("/envelope/body/searchmorewithidresponse/searchresult/");
	    parser.setTableName(context.get("tablename"));
	    parser.setListNames(listNamesVec);
	    
	    // Parsing runs last, after every parser setting above.
	    parser.parseWithOptions(strResponse, recordPaths, null, true);
    }

    /**
     * Escapes the five XML special characters, so a<b&c becomes a&lt;b&amp;c; null is returned as
     * null.
     */
    private static String xmlText(String value) {
    	if (value == null) {
    		return null;
    	}
    	StringBuilder out = new StringBuilder(value.length());
    	for (int i = 0; i < value.length(); i++) {
    		char c = value.charAt(i);
    		switch (c) {
    			case '&': out.append("&amp;"); break;
    			case '<': out.append("&lt;"); break;
    			case '>': out.append("&gt;"); break;
    			case '"': out.append("&quot;"); break;
    			case '\'': out.append("&apos;"); break;
    			default: out.append(c);
    		}
    	}
    	return out.toString();
    }
}
