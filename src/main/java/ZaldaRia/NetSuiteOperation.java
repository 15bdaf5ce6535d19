/*
 * Base for NetSuite SOAP operations: it checks settings from config, builds the HTTPS endpoint,
 * and prepares a SoapSession with either cookies or a passport header, plus the version-specific
 * platform namespaces. loadMetadata runs under a static lock. It finds or creates a per-version
 * metadata folder, then loads the XSD schemas from files already saved there, or fetches the WSDL,
 * follows its schema imports, and saves and loads each XSD. It then registers the version name so
 * later calls skip the work, and links each field definition to its base type. Request preferences
 * come from three context flags, rendered into a SOAP preferences block.
 */
package ZaldaRia;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NetSuiteOperation
  extends OperationBase
{
  /**
   * Descriptor markup naming the SSL certificate outputs; per its own text, ssl:status entries are
   * returned only when showsslstatus is TRUE.
   */
  public static String outputDefinitions = 
    "<output name=ssl:issuer          desc='The issuer of the SSL certificate.' />" + 
    "<output name=ssl:subject         desc='The subject of the SSL certificate.' />" + 
    "<output name=ssl:effectivedate    desc='A date before which the certificate is not valid.'/>" + 
    "<output name=ssl:expirationdate   desc='A date after which the certificate is not valid.'/>" + 
    "<output name=ssl:issuer           desc='The issuer of the SSL certificate.' />" + 
    "<output name=ssl:publickey        desc='The public key of the certificate.'/>" + 
    "<output name=ssl:serialnum        desc='The serial number of the certificate encoded as a String.'/>" + 
    "<output name=ssl:status#          desc='Shows the progress of the secure connection. Only returned if &apos;showsslstatus&apos; is TRUE.'/>" + 
    "<output name=ssl:subject          desc='The subject of the SSL certificate.' />";
  protected static final String namespaceDeclaration = "<ns prefix='netsuite' name='http://www.vendor.example/ns?NetsuiteOps/v1/'/>";
  /**
   * Descriptor markup for the inputs this operation accepts, with declared defaults such as
   * version 2013_1 and a 60-second timeout; the is...() helpers below apply their own fallbacks
   * when a flag is empty, so a default changed here does not change them.
   */
  protected static final String inputDefinitions = 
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
    "<input name=internalconfig#     desc='Sets a configuration setting on component.'/>";
  // Guards the metadata folder and the schema registry while schemas are loaded.
  private static String metadataLock = "";  
  
  
  /**
   * Created on the first authenticate call and reused afterwards; each authenticate call resets it
   * before adding headers and namespaces.
   */
  protected SoapSession session = null;
  protected String defaultEndpoint = "";
  protected String defaultPrefix = "";  
  protected String defaultSuffix = "";  
  
  protected Vector pendingRequests = new Vector();  
  
  protected Hashtable typeCache = new Hashtable();
  
  
  
  

  public NetSuiteOperation()
  {
    initialize(false);
  }
  
  
  /**
   * Throws a Core exception naming propName when the configured value is null or empty; it returns
   * nothing, so callers use it as a guard before reading the value.
   */
  public void requireValue(String propName)
    throws ConnectorException
  {
    if (StringUtils.isNullOrEmpty(config.getValue(propName))) {
      throw NetsuiteErrorFactory.createException("Core", "Specify a value for {0}", new Object[] { propName });
    }
  }
  
  /**
   * Same check for one entry of an indexed property; the error message names only the property,
   * not the index.
   */
  public void requireIndexedValue(String propName, int index)
    throws ConnectorException
  {
    if (StringUtils.isNullOrEmpty(config.getIndexedValue(propName, index))) {
      throw NetsuiteErrorFactory.createException("Core", "Specify a value for {0}", new Object[] { propName });
    }
  }
  
  public String getWebServicesUrl()
    throws ConnectorException
  {
    String host = config.getValue("webservicesurl");
    if (host.startsWith("http://")) {
      throw NetsuiteErrorFactory.createException("Core", "An HTTPS URL must be used in order to connect to NetSuite Web Services.", new Object[0]);
    }
    if (!host.startsWith("https://")) {
      host = "https://" + host;
    }
    if (host.substring(8).indexOf('/') > 0) {
      throw NetsuiteErrorFactory.createException("Core", "Subdirectories cannot be specified in the Web services URL. Use only the root, for example, webservices.na1.netsuite.com.", new Object[0]);
    }
    return host;
  }
  
  public String getEndpointUrl()
    throws ConnectorException
  {
    return getWebServicesUrl() + "/services/NetSuitePort_" + config.getValue("version");
  }
  
  protected HttpTransport createTransport()
    throws ConnectorException
  {
      // Copies all configuration settings into a new row and forces authscheme to NONE on that row
      // rather than on the configuration, so the transport adds no HTTP authentication of its own.
      ResultRow localProps = config.newSettings();

    localProps.addAll(config.getSettings());
    localProps.set("authscheme", "NONE");
      
      return new HttpTransport(localProps);
      
  }
  
  // The connection and HTTP settings of the request, for a session's exchange.
  protected ResultRow getConnectionOptions()
  {
    // Builds the same settings row as createTransport, but returns it without creating a
    // transport.
    ResultRow localProps = config.newSettings();
    localProps.addAll(config.getSettings());
    localProps.set("authscheme", "NONE");
    return localProps;
  }
  
  public void connect()
    throws ConnectorException
  {
    // Always authenticates, so the configuration must hold either cookies or user, password and
    // account id.
    authenticate(true);
  }
  
  public void authenticate(boolean authenticate)
    throws ConnectorException
  {
    // The session is created once per operation and reused; reset runs on every call before
    // anything is added to it.
    if (session == null) {
      session = new SoapSession(config);
    }
    session.reset();
    // Cookies take precedence over credentials: when cookies are set, no passport header is added
    // and user, password and account id are not checked.
    if ((authenticate) && (!StringUtils.isNullOrEmpty(config.getValue("cookies"))))
    {
      // Each ';'-separated piece is split at its first '=': a=1; b=x=y gives cookie a with value 1
      // and cookie ' b' with value x=y, keeping the leading space because nothing is trimmed;
      // pieces with no '=' are skipped.
      String[] cookies = StringUtils.split(config.getValue("cookies"), ';');
      for (int i = 0; i < cookies.length; i++)
      {
        String cookie = cookies[i];
        if (cookie.indexOf('=') != -1)
        {

          String name = cookie.substring(0, cookie.indexOf('='));
          String comment = "";
          String value = cookie.substring(cookie.indexOf('=') + 1);
          
          this.session.setCookie(name, value);
        }
      }
    }
    else if (authenticate) {
      if ((StringUtils.isNullOrEmpty(config.getValue("user"))) || (StringUtils.isNullOrEmpty(config.getValue("password"))) || (StringUtils.isNullOrEmpty(config.getValue("accountid")))) {
        throw NetsuiteErrorFactory.createException("Core", "Specify the user, password, and account Id to authenticate to NetSuite.", new Object[0]);
      }
      // The role element is included only when roleid is set; like every passport value, it is
      // XML-escaped before insertion.
      String roleID = !StringUtils.isNullOrEmpty(config.getValue("roleid")) ? "      <platformCore:role internalId=\"" + StringUtils.escapeXml(config.getValue("roleid")) + "\"/>\r\n" : "";
      
      // The passport carries email, password, account and the optional role, in that order, filled
      // from positional format arguments 1 to 4.
      this.session.addHeader(String.format("    <platformMsgs:passport>\r\n      <platformCore:email>%1$s</platformCore:email>\r\n      <platformCore:password>%2$s</platformCore:password>\r\n      <platformCore:account>%3$s</platformCore:account>\r\n%4$s    </platformMsgs:passport>\r\n", new Object[] { StringUtils.escapeXml(config.getValue("user")), StringUtils.escapeXml(config.getValue("password")), StringUtils.escapeXml(config.getValue("accountid")), roleID }));
    }
    // These three namespaces are added on every call, whichever authentication path ran; the
    // version is inserted as is, so 2013_1 yields
    // urn:messages_2013_1.platform.webservices.netsuite.com.
    this.session.addNamespace("platformMsgs", String.format("urn:messages_%1$s.platform.webservices.netsuite.com", new Object[] { config.getValue("version") }));
    this.session.addNamespace("platformCore", String.format("urn:core_%1$s.platform.webservices.netsuite.com", new Object[] { config.getValue("version") }));
    this.session.addNamespace("platformCommon", String.format("urn:common_%1$s.platform.webservices.netsuite.com", new Object[] { config.getValue("version") }));
  }
  
  /**
   * Pulls faultstring from a SOAP fault; when the first detail child has a code, it is put in
   * front as Error Code: followed by the code and CRLF.
   */
  public String getFaultMessage(String response)
  {
    String msg = "";
    try
    {
      XPathReader document = new XPathReader();
      document.parse(response);
      document.setXPath("/Envelope/Body/Fault/faultstring");
      msg = document.getText();
      if (document.hasXPath("/Envelope/Body/Fault/detail/[1]/code"))
      {
        document.setXPath("/Envelope/Body/Fault/detail/[1]/code");
        msg = "Error Code: " + document.getText() + "\r\n" + msg;
      }
    }
    catch (Exception ecx) {}
    return msg;
  }
  
  /**
   * Maps the scheme name regardless of case: digest 1, proprietary 2, none 3, ntlm 4; basic,
   * empty, null and any unknown name all give 0.
   */
  private static int parseAuthScheme(String authscheme)
  {
    int scheme = 0;
    if (!StringUtils.isNullOrEmpty(authscheme))
    {
      String lower = authscheme.toLowerCase();
      if (lower.equals("digest")) {
        scheme = 1;
      } else if (lower.equals("proprietary")) {
        scheme = 2;
      } else if (lower.equals("none")) {
        scheme = 3;
      } else if (lower.equals("ntlm")) {
        scheme = 4;
      }
    }
    return scheme;
  }
  
  /**
   * Same pattern for the SSL type: always 1, never 2, tunnel 3; auto, empty, null and any unknown
   * name give 0.
   */
  private static int parseSslType(String ssltype)
  {
    int sslType = 0;
    if (!StringUtils.isNullOrEmpty(ssltype))
    {
      String lower = ssltype.toLowerCase();
      if (lower.equals("always")) {
        sslType = 1;
      } else if (lower.equals("never")) {
        sslType = 2;
      } else if (lower.equals("tunnel")) {
        sslType = 3;
      }
    }
    return sslType;
  }
  
  /**
   * Only the service name webservices is known; it yields the sandbox or production host, and any
   * other name yields an empty string.
   */
  public static String getWebServicesHost(String service, boolean usesandbox)
  {
    String host = "";
    if (service.equals("webservices")) {
      if (usesandbox) {
        host = "webservices.sandbox.netsuite.com";
      } else {
        host = "webservices.netsuite.com";
      }
    }
    return host;
  }
  
  // A URL on NetSuite's host, on WebServiceHost instead when that is set.
  static String schemaUrl(String url, String webservicehost)
  {
    return StringUtils.isNullOrEmpty(webservicehost) ? url : url.replaceFirst("^https://[^/]*", "https://" + webservicehost.replaceAll("^(?i)https?://", "").replaceAll("/.*", ""));
  }
  
  protected static void logMessage(RequestContext context, String message, int level)
  {
    // Any failure while logging is dropped, so logging never interrupts the operation itself.
    try
    {
      // Logs only when a context, a log file and a verbosity are all present and the verbosity
      // reaches the level; a non-numeric verbosity counts as 1, so verbosity 2 writes level 1 and
      // 2 messages but not level 3.
      if ((context != null) && (!StringUtils.isNullOrEmpty(context.getValue("logfile"))) && (!StringUtils.isNullOrEmpty(context.getValue("verbosity"))) && (StringUtils.toInt(context.getValue("verbosity"), 1) >= level)) {
        FileLogger.forFile(context.getValue("logfile")).log(StringUtils.toInt(context.getValue("verbosity"), 1), message);
      }
    }
    catch (Exception ignored) {}
  }
  
  // Loads the NetSuite schemas from the local metadata folder, or downloads and caches them there.
  protected void loadMetadata(RequestContext context)
    throws ConnectorException
  {
    // Dots in the version become underscores, so 2013.1 and 2013_1 share one folder and one
    // registry name; without a version, the endpoints' default is used.
    String version = StringUtils.isNullOrEmpty(context.getValue("version")) ? NetSuiteEndpoints.DEFAULT_VERSION : context.getValue("version").replace('.', '_');
    // Sandbox mode for the folder and the registry name is read from config.
    boolean sandboxMode = StringUtils.toBoolean(config.getValue("usesandbox"), false);
    // When exceptiononfilewrite is false, failures to create the folder, list it at first, or
    // write a schema file are only logged; reading a saved file and the listing during download
    // still throw.
    boolean exceptiononwrite = true;
    if (!StringUtils.isNullOrEmpty(context.getValue("exceptiononfilewrite"))) {
      exceptiononwrite = StringUtils.toBoolean(context.getValue("exceptiononfilewrite"), true);
    }
    // The folder comes from netsuitemetadatafolder, or else from location; one of them is
    // required.
    String netsuiteMetadataFolder = context.getValue("netsuitemetadatafolder");
    if (StringUtils.isNullOrEmpty(netsuiteMetadataFolder)) {
      netsuiteMetadataFolder = context.getValue("location");
    }
    if (StringUtils.isNullOrEmpty(netsuiteMetadataFolder)) {
      throw NetsuiteErrorFactory.createException("Core", "NetsuiteMetadataFolder must be specified.", new Object[0]);
    }
    if (!netsuiteMetadataFolder.endsWith(File.separator)) {
      netsuiteMetadataFolder = netsuiteMetadataFolder + File.separator;
    }
    // Each mode and version gets its own subfolder: /meta/ with version 2013_1 gives
    // /meta/production_2013_1/ or /meta/sandbox_2013_1/.
    String localMetadataFolder = "";
    if (sandboxMode) {
      localMetadataFolder = netsuiteMetadataFolder + "sandbox_" + version + File.separator;
    } else {
      localMetadataFolder = netsuiteMetadataFolder + "production_" + version + File.separator;
    }
    
    
    
    
    // Names already registered with SchemaLoader; a sandbox name carries a sandbox prefix, e.g.
    // sandbox2013_1.
    Vector registeredVersions = SchemaLoader.getRegisteredNames();
    // Held across the folder check, the load and the registration, so two operations cannot fetch,
    // write or register schemas at the same time; metadataLock is static, so all instances share
    // it.
    synchronized (metadataLock)
    {
      

      try
      {
        if (!StringUtils.directoryExists(localMetadataFolder)) {
          StringUtils.createDirectory(StringUtils.getFullPath(localMetadataFolder));
        }
      }
      catch (Exception ecx)
      {
        logMessage(context, "Encountered an error when attempting to create a directory at " + localMetadataFolder + ".", 2);
        if (exceptiononwrite) {
          throw new InvalidCriteriaException(StringUtils.getErrorMessage(ecx));
        }
      }
      
     
      
      String[] schemas = new String[0];
      try
      {
        // Any .xsd files already in the folder are treated as the complete saved schema set.
        schemas = StringUtils.listFiles(localMetadataFolder, "*.xsd");
      }
      catch (Exception ecx)
      {
        logMessage(context, "Encountered an error when attempting to list files in " + localMetadataFolder + ".", 2);
        if (exceptiononwrite) {
          throw new InvalidCriteriaException(StringUtils.getErrorMessage(ecx));
        }
      }
      
      // A registered name skips all loading, though the folder has still been created and listed
      // above.
      if (!registeredVersions.contains(sandboxMode ? "sandbox" + version : version))
      {
    

        // Saved files are loaded as they are, with no download; a file that cannot be read always
        // throws.
        if (schemas.length > 0)
        {
          for (int i = 0; i < schemas.length; i++)
          {
            String schemaContent;
            try
            {
              schemaContent = StringUtils.readFile(schemas[i]);
            }
            catch (Exception ecx)
            {
              logMessage(context, "Encountered an error when attempting to read from file " + schemas[i] + ".", 2);
              throw new InvalidCriteriaException(StringUtils.getErrorMessage(ecx));
            }
            // Each schema is loaded by a fresh SchemaLoader for this version and mode, with the
            // file path as its source name.
            new SchemaLoader(context, version, sandboxMode).loadSchema(schemaContent, schemas[i]);
          }
        }
        else
        {


          // This transport fetches only the WSDL and is disposed in the finally block below.
          HttpTransport sender = createTransport();
            
    
          String schemalocation = "";
          // Builds the WSDL URL with a %1$s slot, applies the host override, then fills in the
          // version, so 2013_1 gives .../wsdl/v2013_1_0/netsuite.wsdl.
          String weburl = schemaUrl("https://" + getWebServicesHost("webservices", StringUtils.toBoolean(context.getValue("usesandbox"), false)) + "/wsdl/v" + "%1$s" + "_0/netsuite.wsdl", context.getValue("webservicehost"));
          schemalocation = String.format(weburl, new Object[] { version });
          
          

          
          Vector schemaList = new Vector();
          try
          {
            String wsdlContent;
            try {
              wsdlContent = sender.get(schemalocation);
            } catch (ConnectorException notFound) { // a version NetSuite does not have: its 404 goes to the check below
              // Other failures propagate; for a 404, the exception message is used as the content,
              // so it goes through the same check as a successful reply.
              if (!"404".equals(notFound.getCode())) throw notFound;
              wsdlContent = notFound.getMessage();
            }
            // A reply that starts with <html> or contains Not Found is reported as an invalid
            // version.
            if ((wsdlContent.trim().startsWith("<html>")) || (wsdlContent.contains("Not Found"))) {
              throw new InvalidCriteriaException(String.format("The url %1$s was not valid. Please check the specified Version to make sure it is a valid NetSuite version. If the version was recently released, it may not be available for usage in the Web API yet.", new Object[] { schemalocation }));
            }
            
          
            AsyncResultHandler listResultHandler = new AsyncResultHandler(context);
            



            // Only the WSDL's schema import elements are collected; the schemaLocation of each one
            // becomes a download URL.
            Vector paths = new Vector();
            paths.add("/definitions/types/schema/import");
            listResultHandler.parseWithOptions(wsdlContent, paths, null, false);
            

            Vector resultList = listResultHandler.getResults();
            for (int i = 0; i < resultList.size(); i++)
            {
              ResultNode record = (ResultNode)resultList.elementAt(i);
              String schemaloc = record.attributes.get("schemaLocation");
              
                schemaList.add(record.attributes.get("schemaLocation"));
            }
          }
          catch (Exception rezultx)
          {
            // Every failure in this block, including the invalid-version error above, is rethrown
            // as an InvalidCriteriaException carrying its message.
            throw new InvalidCriteriaException(StringUtils.getErrorMessage(rezultx));
          }
          finally
          {
            if (!sender.isDisposed()) {
              sender.dispose();
            }
          }
          

          Hashtable namespaces = new Hashtable();
          namespaces.put("base", "platformCore:Record");
          for (int i = 0; i < schemaList.size(); i++)
          {

              // Each schema download gets its own transport, disposed in the finally block.
              HttpTransport LocalSender = createTransport();
            try
            {

              String x = (String)schemaList.elementAt(i);
              // Only URLs ending in .xsd are accepted; the catch below rethrows this error as an
              // InvalidCriteriaException.
              if (!x.endsWith(".xsd")) {
                throw NetsuiteErrorFactory.createException("Core", "The URL {0} could not be parsed. The URL must end with .xsd.", new Object[] { x });
              }

              // The download uses the host override, while the saved file name below is cut from
              // the URL as listed in the WSDL.
              String v = LocalSender.get(schemaUrl(x, context.getValue("webservicehost")));
              if (!StringUtils.isNullOrEmpty(localMetadataFolder))
              {
                
                String resultName = schemaList.elementAt(i).toString().substring(("http://" + getWebServicesHost("webservices", StringUtils.toBoolean(config.getValue("usesandbox"), false))).length() + 6);
                resultName = resultName.replace("/", "_");
                String temp2Path = StringUtils.getFullPath(localMetadataFolder);
                if (!temp2Path.endsWith(File.separator)) {
                  temp2Path = temp2Path + File.separator;
                }
                String[] matchedFiles = null;
                try
                {
                  // Uses the file name as the listing pattern, to see whether this schema is
                  // already saved.
                  matchedFiles = StringUtils.listFiles(temp2Path, resultName);
                }
                catch (Exception ecx)
                {
                  logMessage(context, "Encountered an error when attempting to list files in " + temp2Path + ".", 2);
                  throw new InvalidCriteriaException(StringUtils.getErrorMessage(ecx));
                }

                // An existing file is never overwritten; the downloaded content is loaded either
                // way.
                if (matchedFiles.length == 0)
                {
                  String outputFile = temp2Path + resultName;
                  try
                  {
                    StringUtils.writeFile(v, outputFile);
                  }
                  catch (Exception ecx)
                  {
                    logMessage(context, "Encountered an error when attempting to write to file " + outputFile + ".", 2);
                    // With exceptiononwrite false, a failed write is only logged and the schema is
                    // still loaded from the downloaded text.
                    if (exceptiononwrite) {
                      throw new InvalidCriteriaException(StringUtils.getErrorMessage(ecx));
                    }
                  }
                }
              }
              

              new SchemaLoader(context, version, sandboxMode).loadSchema(v, x);
            }
            catch (Exception rezultx)
            {
              throw new InvalidCriteriaException(StringUtils.getErrorMessage(rezultx));
            }
            finally
            {
              if (!LocalSender.isDisposed()) {
                LocalSender.dispose();
              }
            }
          }
        }

        // Registered only after every schema has loaded; a failure before this point leaves the
        // name unregistered, so the next call tries again.
        SchemaLoader.registerName(sandboxMode ? "sandbox" + version : version);
        

        // Then links base types for every type SchemaLoader holds for this version and mode.
        Hashtable types = new SchemaLoader(context, version, sandboxMode).getTypes();
        Enumeration typeNames = types.keys();
        while (typeNames.hasMoreElements())
        {
          String nextType = (String)typeNames.nextElement();
          resolveTypeReferences(types, (FieldDef)types.get(nextType));
        }
      }
    }
  }
  
  /**
   * Links the field, and recursively each element of a complex type, to its base type, looked up
   * by prefix:name such as platformCore:Record. A field whose base type is already set, or whose
   * base type name is empty, is left as is, but its elements are still visited. An unknown name
   * throws, naming both the type and the element.
   */
  protected void resolveTypeReferences(Hashtable typeCollection, FieldDef field)
    throws ConnectorException
  {
    if ((field.baseType == null) && (!field.baseTypeName.equals("")))
    {
      if (typeCollection.containsKey(field.baseTypePrefix + ":" + field.baseTypeName)) {
        field.baseType = ((FieldDef)typeCollection.get(field.baseTypePrefix + ":" + field.baseTypeName));
      } else {
        throw NetsuiteErrorFactory.createException("DescribeNativeLists", "The type {0} for element {1} was not recognized.", new Object[] { field.baseTypeName, field.name });
      }
    }
    if ((field instanceof ComplexTypeDef)) {
      for (int i = 0; i < ((ComplexTypeDef)field).elements.size(); i++) {
        resolveTypeReferences(typeCollection, (FieldDef)((ComplexTypeDef)field).elements.elementAt(i));
      }
    }
  }
  
  /**
   * An empty or unset warningAsError gives false; otherwise the value is parsed, with false as the
   * fallback.
   */
  protected boolean isWarningAsError(RequestContext context)
    throws ConnectorException
  {
    boolean userPreference = false;
    if (!StringUtils.isNullOrEmpty(context.getValue("warningAsError"))) {
      userPreference = StringUtils.toBoolean(context.getValue("warningAsError"), false);
    }
    return userPreference;
  }
  
  /**
   * Same rule for disableMandatoryCustomFieldValidation: false when unset, empty or unparsable.
   */
  protected boolean isDisableMandatoryCustomFieldValidation(RequestContext context)
    throws ConnectorException
  {
    boolean userPreference = false;
    if (!StringUtils.isNullOrEmpty(context.getValue("disableMandatoryCustomFieldValidation"))) {
      userPreference = StringUtils.toBoolean(context.getValue("disableMandatoryCustomFieldValidation"), false);
    }
    return userPreference;
  }
  
  /**
   * Unlike the other two flags, ignoreReadOnlyFields defaults to true, both when unset and when
   * unparsable.
   */
  protected boolean isIgnoreReadOnlyFields(RequestContext context)
    throws ConnectorException
  {
    boolean userPreference = true;
    if (!StringUtils.isNullOrEmpty(context.getValue("ignoreReadOnlyFields"))) {
      userPreference = StringUtils.toBoolean(context.getValue("ignoreReadOnlyFields"), true);
    }
    return userPreference;
  }
  
  /**
   * Renders the three flags as true or false in a fixed element order, indented for the SOAP
   * header; it reads the context again on every call.
   */
  protected String buildPreferencesXml(RequestContext context)
    throws ConnectorException
  {
    return "    <platformMsgs:preferences>\r\n      <platformMsgs:warningAsError>" + 
      (isWarningAsError(context) ? "true" : "false") + "</platformMsgs:warningAsError>\r\n" + 
      "      <platformMsgs:disableMandatoryCustomFieldValidation>" + (isDisableMandatoryCustomFieldValidation(context) ? "true" : "false") + "</platformMsgs:disableMandatoryCustomFieldValidation>\r\n" + 
      "      <platformMsgs:ignoreReadOnlyFields>" + (isIgnoreReadOnlyFields(context) ? "true" : "false") + "</platformMsgs:ignoreReadOnlyFields>\r\n" + 
      "    </platformMsgs:preferences>\r\n";
  }
}
