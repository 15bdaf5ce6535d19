/*
 * Fetches the roles a user can sign in with and returns one output row per role entry. getInfo
 * publishes the inputs and outputs as one XML info string. execute checks the required inputs,
 * sends one authenticated GET to the rest URL plus /rest/roles and parses the reply into a
 * JsonDocument. It then walks the top-level array, reading each field with readJsonValue. On
 * failure it turns any error message in the reply body into the thrown exception.
 */
package ZaldaRia;

public class UserRolesConnector extends NetSuiteOperation implements CommandInfo {

	
	/**
	 * Takes no setup; the request context is assigned only when execute runs.
	 */
	public UserRolesConnector() {	
		 
	}   
	   

	/**
	 * Returns the metadata describing the inputs and outputs of this operation
	 */
	@Override
	public String getInfo() {
		// The whole description is one concatenated string: each input carries a desc and, where
		// given, a default or a list of allowed values, and the block ends with seven output
		// columns for account, role and domain fields.
		return("<rsb:info desc='Gets the user roles and associated accounts and web service urls for a given user and password.'>" + 
		       "<ns prefix='netsuite' name='http://www.vendor.example/ns?NetsuiteOps/v1/'/>"+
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
				"<input name='ignoreReadOnlyFields'  desc='A boolean indicating if you would like to use the sandbox.' default='true'/>"+
				"<input name='useaggregatepostfix'  desc='A boolean indicating if you would like to append the aggregate postfix to aggregate column names.' default='true'/>"+
				"<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>" +
				"<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>"+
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
				"<output name='account_internalid'   desc='The internal id of the account.'/>" +
				"<output name='account_name'         desc='The NetSuite name of the account.'/>" +
				"<output name='role_internalid'      desc='The internal id of the role.'/>" +
				"<output name='role_name'            desc='The NetSuite name for the role.'/>" +
				"<output name='restdomain'           desc='The rest domain on NetSuite.'/>" +
				"<output name='systemdomain'         desc='The system domain on NetSuite.'/>" +
				"<output name='webservicesdomain'    desc='The web services domain on NetSuite.'/>" +
				"</rsb:info>");                                 
	}

	public void execute(RequestContext context) throws ConnectorException {
		// Assigned first, before requireValue and createTransport are called below.
		this.context = context;
		// Appended to the resturl input, so the request goes to that value followed by
		// /rest/roles.
		String resourceUri = "/rest/roles";
		String userName, plainTextPassword, passwordSignature, fullAuthRequest;
		// All three inputs are checked before the transport is created or any request is sent.
		requireValue("user");
		requireValue("password");
		requireValue("resturl");
		HttpTransport feedService = createTransport();

		JsonDocument returnedJsonObject = new JsonDocument();
		// User credentials are filled in
		userName = context.getInput("user");
		plainTextPassword = context.getInput("password");
		// The signature is the password exactly as supplied, with no transformation.
		passwordSignature = plainTextPassword;
		// Builds a header of the form "NLAuth nlauth_email=<user>, nlauth_signature=<password>",
		// with both values inserted as given.
		fullAuthRequest = "NLAuth nlauth_email=" + userName + ", nlauth_signature=" + passwordSignature;
		feedService.setRequestHeader("Authorization", fullAuthRequest);
		try {
			String response = "";
			response = feedService.get((context.getInput("resturl") + resourceUri));
			// Both the request and the parse sit in this try, so a failed call and a reply that is
			// not valid JSON both go to the same handler.
			returnedJsonObject.parse(response);
		} catch (Exception ex) {
			String restError = "";

			try {
				// The reply body is parsed only when it is non-empty, and any failure while
				// parsing or reading it is dropped, so restError stays empty.
				if (!StringUtils.isNullOrEmpty(feedService.getResponseText())) {
					returnedJsonObject.parse(feedService.getResponseText());
					restError = readJsonValue(returnedJsonObject, "/json/error/message");
				}
			} catch (Exception innerEx) {

			}
			// With no message from the server, the original failure's message is thrown on its own
			// as invalid criteria.
			if (StringUtils.isNullOrEmpty(restError)) {
				throw new InvalidCriteriaException(StringUtils.getMessage(ex));
			}
			// When the server did send a message, both texts are combined, the caught failure
			// first and the server message as the inner exception.
			throw NetsuiteErrorFactory.createException("UserRoles", "{0}\r\n Inner Exception: {1}", StringUtils.getMessage(ex), restError);
		} finally {
			// Runs on success and on failure; the isDisposed check stops a second dispose. The
			// parsed document is read only after this point.
			if (!feedService.isDisposed()) {
				feedService.dispose();
			}
		}

		// Selecting /json first makes getChildCount count the entries of the top-level array.
		returnedJsonObject.select("/json");
		int accountArrayLength = returnedJsonObject.getChildCount();
		// Paths are 1-based while the loop is 0-based: when i is 0, the first field is read from
		// "/json/[1]/account/internalId".
		for (int i = 0; i < accountArrayLength; i++) {
			context.setOutput("account_internalId",
					readJsonValue(returnedJsonObject, "/json/[" + (i + 1) + "]/account/internalId"));
			context.setOutput("account_name", readJsonValue(returnedJsonObject, "/json/[" + (i + 1) + "]/account/name"));
			context.setOutput("role_internalId", readJsonValue(returnedJsonObject, "/json/[" + (i + 1) + "]/role/internalId"));
			context.setOutput("role_name", readJsonValue(returnedJsonObject, "/json/[" + (i + 1) + "]/role/name"));
			context.setOutput("restDomain",
					readJsonValue(returnedJsonObject, "/json/[" + (i + 1) + "]/dataCenterURLs/restDomain"));
			context.setOutput("systemDomain",
					readJsonValue(returnedJsonObject, "/json/[" + (i + 1) + "]/dataCenterURLs/systemDomain"));
			context.setOutput("webservicesDomain",
					readJsonValue(returnedJsonObject, "/json/[" + (i + 1) + "]/dataCenterURLs/webservicesDomain"));
			// Each pass sets the seven values and then pushes them as one row, so N array entries
			// give N rows. An empty array gives no rows and no error.
			context.pushRow();
		}
	}
	/**
	 * Returns the text at xPath with its surrounding quotes removed and then unescaped. If any
	 * step throws, the failure is dropped and the value as it stood is returned, which is "" when
	 * select or getValue fails.
	 */
	private String readJsonValue(JsonDocument returnedJsonObject, String xPath) {
		String value = "";
		try {
			returnedJsonObject.select(xPath);
			value = returnedJsonObject.getValue();
			// Quotes are stripped only when the first and last characters are both double quotes:
			// "\"Admin\"" becomes Admin, while an empty value skips the check because indexOf
			// returns -1.
			if (value.indexOf('"') == 0 && value.charAt(value.length() - 1) == '"') {
				value = value.substring(1, value.length() - 1);
			}
			value = StringUtils.unescape(value);
		} catch (Exception innerEx) {

		}
		return value;
	}

}
