/*
 * Command-line entry point that prints version or node information, runs a license installer, or
 * configures and starts a remoting server. main parses arguments against the option set from
 * buildOptions and picks one action. startServer layers settings: built-in defaults first, then
 * the INI config file, then command-line options, which take precedence where given. It then
 * registers users, databases and grants, tests the connection, applies port and limits, and starts
 * the server. Any failure inside startServer is logged, the usage text printed, the server shut
 * down and a generic exception rethrown, which main turns into a stderr message and exit status 1.
 */
package ZaldaRia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RemotingDaemon {
    /**
     * Short and long option names come in pairs; several long names double as INI key names: port,
     * max-connections, session-timeout, verbosity, logfile and the ssl-* keys in the protocol
     * section, and protocol in the common section.
     */
    public static String CONNECTION_SHORT_OPTION = "c";
    public static String CONNECTION_OPTION = "connection";
    public static String DATABASE_SHORT_OPTION = "d";
    public static String DATABASE_OPTION = "database";
    public static String CONFIG_FILE_SHORT_OPTION = "f";
    public static String CONFIG_FILE_OPTION  ="config-file";
    public static String LOG_FILE_SHORT_OPTION = "g";
    public static String LOG_FILE_OPTION = "logfile";
    public static String LOG_FORMAT_OPTION ="logformat";
    public static String TDS_PROTOCOL_NAME ="F";
    public static String HELP_SHORT_OPTION = "h";
    public static String HELP_OPTION ="help";
    public static String LICENSE_SHORT_OPTION = "l";
    public static String LICENSE_OPTION ="license";
    public static String MAX_CONNECTIONS_SHORT_OPTION = "m";
    public static String MAX_CONNECTIONS_OPTION ="max-connections";
    public static String NODE_ID_SHORT_OPTION = "n";
    public static String NODE_ID_OPTION ="nodeid";
    public static String PORT_SHORT_OPTION = "P";
    public static String PORT_OPTION ="port";
    public static String PASSWORD_SHORT_OPTION = "p";
    public static String PASSWORD_OPTION ="password";
    public static String SESSION_TIMEOUT_OPTION ="session-timeout";
    public static String PROTOCOL_SHORT_OPTION = "t";
    public static String PROTOCOL_OPTION = "protocol";
    public static String TEST_OPTION ="test";
    public static String USER_SHORT_OPTION = "u";
    public static String USER_OPTION ="user";
    public static String VERBOSITY_SHORT_OPTION = "v";
    public static String VERBOSITY_OPTION ="verbosity";
    public static String VERSION_OPTION ="version";
    public static String TDS_PROTOCOL ="TDS";
    public static String MYSQL_PROTOCOL="MYSQL";
    public static String SSL_CERT_OPTION ="ssl-cert";
    public static String SSL_SUBJECT_OPTION = "ssl-subject";
    public static String SSL_PASSWORD_OPTION ="ssl-password";
    public static String INSTALL_SERVICE_OPTION = "install-service";
    public static String UNINSTALL_SERVICE_OPTION ="uninstall-service";
    public static String RUN_AS_SERVICE_OPTION ="runAsAService";
    /**
     * Section names read from the INI file: mysqld or tdsd holds per-protocol settings, common the
     * protocol, users and databases their name/value lists, acl the grants, mysql_vars values for
     * setVariable, and config extra settings used only under TDS.
     */
    public static String MYSQLD_SECTION = "mysqld";
    public static String TDSD_SECTION ="tdsd";
    public static String USERS_SECTION ="users";
    public static String COMMON_SECTION ="common";
    public static String DATABASES_SECTION ="databases";
    public static String ACL_SECTION ="acl";
    public static String MYSQL_VARS_SECTION ="mysql_vars";
    public static String CONFIG_SECTION ="config";
    /**
     * Default config path used when -f is absent; if no file exists there, no INI settings are
     * applied and this is not an error.
     */
    public static String CONFIG_FILE_NAME ="CData.JDBC.NetSuite.Remoting.ini";
    /**
     * Appears in the version output, the start log messages and the usage text.
     */
    public static String SERVICE_NAME = "CData JDBC Driver for NetSuite";

    public static void main(String[] args) {
        try {
            ParsedArguments parsed = parseArgs(args);
            // The checks run in this order, so when several of these options are given only the
            // first found acts; the version prints as major.minor, and the license installer reads
            // its answers from standard input.
            if (parsed.hasOption(VERSION_OPTION))
                System.out.println(SERVICE_NAME + " " + new cdata.jdbc.netsuite.NetSuiteDriver().getMajorVersion() + "." + new cdata.jdbc.netsuite.NetSuiteDriver().getMinorVersion());
            else if (parsed.hasOption(NODE_ID_OPTION))
                System.out.println(LicenseBase.LIC_GETNODEID());
            else if (parsed.hasOption(LICENSE_OPTION))
                new cdata.jdbc.netsuite.netsuite2015LicenseInstaller().install(LicenseBase.LIC_GETNODEID(), new java.io.BufferedReader(new java.io.InputStreamReader(System.in)), System.out);
            else
                startServer(new RemotingServer(), parsed, SERVICE_NAME);
        } catch (Exception e) {
            // Only the exception's message reaches stderr; for startServer failures that is the
            // fixed cannot-be-started text, since the underlying cause has already gone to the
            // server log. Exit status 1 marks any failure, including a parse error.
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }


    /**
     * Registers a flag option that takes no argument.
     */
    static void addOption(OptionSet options, String longName, String shortName, String description)
            throws ConnectorException {
        addOptionFull(options, longName, shortName, description, false, false, null);
    }

    /**
     * Registers an option that keeps its short name; when hasArgument is true its argument is
     * named after the long option name.
     */
    static void addArgumentOption(OptionSet options, String longName, String shortName,
                                 String description, boolean hasArgument)
            throws ConnectorException {
        addOptionFull(options, longName, shortName, description, hasArgument, false, null);
    }

    /**
     * Registers an option with an optional argument under the given argument name; the short name
     * is passed along but addOptionFull ignores it on this path, so the option has only its long
     * name.
     */
    static void addOptionWithArgName(OptionSet options, String longName, String shortName,
                                     String description, String argumentName)
            throws ConnectorException {
        addOptionFull(options, longName, shortName, description, true, true, argumentName);
    }

    /**
     * Builds one OptionDescriptor in one of three shapes: an optional argument with an explicit
     * name and no short name, a required argument named after the long name plus the short name,
     * or a plain flag with the short name. hasArgumentName has no effect when hasArgument is
     * false.
     */
    static void addOptionFull(OptionSet options, String longName, String shortName,
                              String description, boolean hasArgument, boolean hasArgumentName, String argumentName)
            throws ConnectorException {
        if(hasArgument) {
            if(hasArgumentName)
                options.add((new OptionDescriptor()).withLongName(longName).hasArgument().withArgumentName(argumentName).hasOptionalArgument().withDescription(description).create());
            else
                options.add((new OptionDescriptor()).withLongName(longName).hasArgument().withArgumentName(longName).withDescription(description).create(shortName));
        } else

            options.add((new OptionDescriptor()).withLongName(longName).withDescription(description).create(shortName));

    }

    /**
     * parsedArguments must come from an option set with the names buildOptions defines, since
     * options are looked up mostly by short name and otherwise by long name. Help short-circuits
     * everything; otherwise the server is configured, tested and started in a fixed order, and any
     * exception ends in the generic failure at the bottom.
     */
    public static void startServer(RemotingServer remotingServer, ParsedArguments parsedArguments,String serviceName) throws Exception
    {
        // A fresh option set used only to print usage, both for -h and on the failure path.
        OptionSet options = buildOptions();
        UsagePrinter usagePrinter = new UsagePrinter();

        try
        {
            // Help is checked by the literal short name; with -h no server state is touched and
            // the method returns normally.
            if (parsedArguments.hasOption("h"))
                usagePrinter.printUsage(serviceName, options);
            else {
                int port;
                int maxConnections;
                int sessionTimeout;
                int logFormat;
                IniFile ini;
                String databaseName;
                String connectionString;
                String userName;
                String password;
                String logFile;
                int verbosity;
                String configFile;
                Hashtable dbHash;
                Vector databases;
                String protocol;
                Vector users;
                Vector aclEntries;
                String sslCertLocation ;
                String sslSubject ;
                String sslPassword ;
                String file;
                String startMessage;

                // Built-in defaults: MYSQL protocol, port 3306, 25 connections, 20 second session
                // timeout, verbosity 1, log format 1 (never changed in this method), empty
                // database, user and password, and the default config path.
                protocol = MYSQL_PROTOCOL;
                databaseName = "";
                userName = "";
                password = "";
                connectionString = null;
                port = 3306;
                maxConnections = 25;
                sessionTimeout = 20;
                verbosity = 1;
                logFormat = 1;
                logFile = null;
                configFile = CONFIG_FILE_NAME;
                ini = null;
                // dbHash maps each database name, trimmed and uppercased, to its trimmed
                // connection string, so the --test value can be matched without regard to case.
                dbHash = new Hashtable();
                databases = null;
                users = null;
                aclEntries = null;
                sslCertLocation = "";
                sslSubject = "";
                sslPassword = "";

                // The server type follows the protocol name: TDS in any letter case selects type
                // 2, anything else type 1. Without -t the protocol still holds the MYSQL default,
                // so the else branch always sets type 1 here; the INI common section may still
                // switch it below.
                if(parsedArguments.hasOption(PROTOCOL_SHORT_OPTION)) {
                    protocol = parsedArguments.getOptionValue(PROTOCOL_SHORT_OPTION);
                    if(protocol != null)
                    {
                        if(protocol.equalsIgnoreCase(TDS_PROTOCOL)) {
                            remotingServer.setType(2);
                        }
                        else
                        {
                            remotingServer.setType(1);
                        }
                    }
                } else if(protocol.equalsIgnoreCase(TDS_PROTOCOL)) {
                    remotingServer.setType(2);
                } else {
                    remotingServer.setType(1);
                }

                // -f replaces the default path. The file is read only when the path is non-empty
                // and the file exists; otherwise ini stays null, every INI-driven step is skipped,
                // and the user and database fallbacks further down find nothing.
                if(parsedArguments.hasOption(CONFIG_FILE_SHORT_OPTION))
                    configFile = parsedArguments.getOptionValue(CONFIG_FILE_SHORT_OPTION);
                if(!StringUtils.isNullOrEmpty(configFile) && StringUtils.fileExists(configFile)) {
                    ini = IniFile.load(configFile);
                    if(ini != null) {
                        // The INI protocol is used only when -t is absent and the common section
                        // has a non-empty protocol value. Example: [common] protocol=tds with no
                        // -t gives type 2 and makes tdsd the section that supplies port and the
                        // other settings.
                        if(ini.hasSection(COMMON_SECTION) && !StringUtils.isNullOrEmpty(ini.getValue(COMMON_SECTION, PROTOCOL_OPTION)) && !parsedArguments.hasOption(PROTOCOL_SHORT_OPTION)) {
                            protocol = ini.getValue(COMMON_SECTION, PROTOCOL_OPTION);
                            if(protocol != null)
                            {
                                if(protocol.equalsIgnoreCase(TDS_PROTOCOL)) {
                                    remotingServer.setType(2);
                                }
                                else
                                {
                                    remotingServer.setType(1);
                                }
                            }
                        }
                        // Per-protocol settings come from tdsd under TDS and from mysqld for any
                        // other protocol.
                        String section = MYSQLD_SECTION;
                        if(protocol != null && protocol.equalsIgnoreCase(TDS_PROTOCOL))
                            section = TDSD_SECTION;

                        if(ini.hasSection(section)) {
                            // Integer.parseInt throws NumberFormatException on a non-numeric port,
                            // max-connections, session-timeout or verbosity value, and the outer
                            // catch turns that into a failed start.
                            if(!StringUtils.isNullOrEmpty(ini.getValue(section, PORT_OPTION)))
                                port = Integer.parseInt(ini.getValue(section, PORT_OPTION));
                            if(!StringUtils.isNullOrEmpty(ini.getValue(section, MAX_CONNECTIONS_OPTION)))
                                maxConnections = Integer.parseInt(ini.getValue(section, MAX_CONNECTIONS_OPTION));
                            if(!StringUtils.isNullOrEmpty(ini.getValue(section, SESSION_TIMEOUT_OPTION)))
                                sessionTimeout = Integer.parseInt(ini.getValue(section, SESSION_TIMEOUT_OPTION));
                            if(!StringUtils.isNullOrEmpty(ini.getValue(section, VERBOSITY_OPTION)))
                                verbosity = Integer.parseInt(ini.getValue(section, VERBOSITY_OPTION));
                            // Unlike the keys around it, logfile is copied without the empty
                            // check, so whatever the section yields replaces the null default; -g
                            // can still override it below.
                            logFile = ini.getValue(section, LOG_FILE_OPTION);
                            if(!StringUtils.isNullOrEmpty(ini.getValue(section, SSL_CERT_OPTION)))
                                sslCertLocation = ini.getValue(section, SSL_CERT_OPTION);
                            if(!StringUtils.isNullOrEmpty(ini.getValue(section, SSL_SUBJECT_OPTION)))
                                sslSubject = ini.getValue(section, SSL_SUBJECT_OPTION);
                            if(!StringUtils.isNullOrEmpty(ini.getValue(section, SSL_PASSWORD_OPTION)))
                                sslPassword = ini.getValue(section, SSL_PASSWORD_OPTION);
                        }

                        // Only the key lists are kept here; their values are fetched again later,
                        // where a user value becomes the second argument to addUser and a database
                        // value is normalized into a connection string.
                        if(ini.hasSection(USERS_SECTION))
                            users = ini.getKeys(USERS_SECTION);
                        if(ini.hasSection(DATABASES_SECTION))
                            databases = ini.getKeys(DATABASES_SECTION);
                        // Each acl key sits where the database name sits in the other grant calls,
                        // and its value is a comma-separated user list with each entry trimmed.
                        // Example: sales = alice, bob grants sales to alice and to bob.
                        if(ini.hasSection(ACL_SECTION)) {
                            aclEntries = ini.getKeys(ACL_SECTION);
                            if(aclEntries != null) {
                                Enumeration e = aclEntries.elements();
                                while (e.hasMoreElements()) {
                                    int i = 0;
                                    int l = 0;
                                    String key = (String)e.nextElement();
                                    String values = ini.getValue(ACL_SECTION, key);
                                    String array[] = StringUtils.split(values, ",");
                                    if(array != null) {
                                        for(l = array.length; i < l; i++)
                                            remotingServer.grant(key.trim(), array[i].trim());

                                    }
                                }

                            }
                        } else
                        if(databases != null && users != null) {
                            // Without an acl section, every listed database is granted to every
                            // listed user, so two databases and three users give six grants; if
                            // either list is missing, nothing is granted here.
                            Enumeration e1 = databases.elements();
                            while(e1.hasMoreElements())
                            {
                                String database = (String)e1.nextElement();
                                Enumeration e2 = users.elements();
                                while(e2.hasMoreElements())
                                {
                                    String userK = (String)e2.nextElement();
                                    remotingServer.grant(database.trim(), userK.trim());
                                }

                            }

                        }
                        // mysql_vars entries go to setVariable under any protocol, with key and
                        // value trimmed.
                        if(ini.hasSection(MYSQL_VARS_SECTION)) {
                            Vector mySqlVars = null;
                            mySqlVars = ini.getKeys(MYSQL_VARS_SECTION);
                            if(mySqlVars != null) {
                                Enumeration e = mySqlVars.elements();
                                while(e.hasMoreElements()) {
                                    String var = (String)e.nextElement();
                                    String value = ini.getValue(MYSQL_VARS_SECTION, var);
                                    remotingServer.setVariable(var.trim(), value.trim());
                                }
                            }
                        }
                        // config entries apply only under TDS and are passed as one trimmed
                        // key=value string each, so key " a " with value " b " becomes a=b.
                        if(protocol.equalsIgnoreCase(TDS_PROTOCOL) && ini.hasSection(CONFIG_SECTION)) {
                            Vector configs = ini.getKeys(CONFIG_SECTION);
                            if(configs != null) {
                                Enumeration e = configs.elements();
                                while(e.hasMoreElements()) {
                                    String var = (String)e.nextElement();
                                    String value = ini.getValue(CONFIG_SECTION, var);
                                    remotingServer.config(var.trim() + "=" + value.trim());
                                }
                            }
                        }
                    }
                }

                // Command-line values are read after the INI, so connection, database, user,
                // password, port, max connections, session timeout, verbosity and log file all
                // override it; SSL settings come only from the INI.
                if(parsedArguments.hasOption(CONNECTION_SHORT_OPTION))
                    connectionString = parsedArguments.getOptionValue(CONNECTION_SHORT_OPTION);

                if(parsedArguments.hasOption(DATABASE_SHORT_OPTION)) {
                    databaseName = parsedArguments.getOptionValue(DATABASE_SHORT_OPTION);
                }

                if(parsedArguments.hasOption(USER_SHORT_OPTION))
                    userName = parsedArguments.getOptionValue(USER_SHORT_OPTION);
                if(parsedArguments.hasOption(PASSWORD_SHORT_OPTION))
                    password = parsedArguments.getOptionValue(PASSWORD_SHORT_OPTION);
                if(parsedArguments.hasOption(PORT_SHORT_OPTION))
                    port = Integer.parseInt(parsedArguments.getOptionValue(PORT_SHORT_OPTION));
                if(parsedArguments.hasOption(MAX_CONNECTIONS_SHORT_OPTION))
                    maxConnections = Integer.parseInt(parsedArguments.getOptionValue(MAX_CONNECTIONS_SHORT_OPTION));
                // session-timeout has no short name, so it is looked up by its long name.
                if(parsedArguments.hasOption(SESSION_TIMEOUT_OPTION))
                    sessionTimeout = Integer.parseInt(parsedArguments.getOptionValue(SESSION_TIMEOUT_OPTION));
                if(parsedArguments.hasOption(VERBOSITY_SHORT_OPTION))
                    verbosity = Integer.parseInt(parsedArguments.getOptionValue(VERBOSITY_SHORT_OPTION));
                if(parsedArguments.hasOption(LOG_FILE_SHORT_OPTION))
                    logFile = parsedArguments.getOptionValue(LOG_FILE_SHORT_OPTION);
                // Log settings are applied before any addUser, addDatabase or testConnection call,
                // with the log format fixed at 1.
                remotingServer.setLogInfo(verbosity, logFile, logFormat);
                // A certificate is set only when the INI named one and that file exists; an
                // extension matching .pfx selects type 2 and any other extension type 6, and the
                // INI password and subject are passed with it.
                if(!StringUtils.isNullOrEmpty(sslCertLocation)&& StringUtils.fileExists(sslCertLocation)) {
                    int sslCertType = 6;
                    if(StringUtils.sameText(".pfx", StringUtils.getExtension(sslCertLocation)))
                        sslCertType = 2;
                    remotingServer.setSSLCert(sslCertType, sslCertLocation, sslPassword, sslSubject);
                }

                // User rules: with no -u every INI user is added; with -u and -p only that user is
                // added, with the command-line password; with -u but no -p only INI entries whose
                // trimmed key matches the name are added, and none if nothing matches.
                if(StringUtils.isNullOrEmpty(userName)) {
                    if(ini != null && users != null)
                    {
                        Enumeration e1 = users.elements();
                        while(e1.hasMoreElements())
                        {
                            String userK = (String)e1.nextElement();
                            remotingServer.addUser(userK.trim(), ini.getValue(USERS_SECTION, userK));
                        }
                    }
                } else {
                    if(!StringUtils.isNullOrEmpty(password))
                        remotingServer.addUser(userName.trim(), password);
                    else
                    if(ini != null && users != null) {
                        Enumeration e1 = users.elements();
                        while(e1.hasMoreElements())
                        {
                            String userK = (String)e1.nextElement();
                            if(!StringUtils.sameText(userK.trim(), userName.trim()))
                                continue;
                            remotingServer.addUser(userK.trim(), ini.getValue(USERS_SECTION, userK));
                        }
                    }
                }
                // Database rules: with no -d every INI database is registered and put into dbHash,
                // and the first one met fills connectionString only if -c left it empty. A -c
                // given without -d is not registered as a database, yet it is still the string
                // tested below.
                if(StringUtils.isNullOrEmpty(databaseName)) {
                    if(ini != null && databases != null) {
                        Enumeration e = databases.elements();
                        while(e.hasMoreElements())
                        {
                            String databaseK = (String)e.nextElement();
                            String databaseConnection = ConnectionStringUtils.normalize(ini.getValue(DATABASES_SECTION, databaseK));
                            if(StringUtils.isNullOrEmpty(connectionString))
                                connectionString = databaseConnection;
                            remotingServer.addDatabase(databaseK.trim(), databaseConnection.trim());
                            dbHash.put(databaseK.trim().toUpperCase(), databaseConnection.trim());
                        }

                    }
                }
                else
                {
                    // With -d and -c, the normalized -c string is registered under the -d name;
                    // with -d alone, the first INI database whose trimmed key matches the name
                    // supplies the string, and the search stops there.
                    if(!StringUtils.isNullOrEmpty(connectionString)) {
                        connectionString = ConnectionStringUtils.normalize(connectionString);
                        remotingServer.addDatabase(databaseName.trim(), connectionString.trim());
                    }
                    else
                    if(ini != null && databases != null) {
                        Enumeration e = databases.elements();
                        while(e.hasMoreElements())
                        {
                            String databaseK = (String)e.nextElement();

                            if(StringUtils.sameText(databaseK.trim(), databaseName.trim()))
                            {
                                connectionString = ConnectionStringUtils.normalize(ini.getValue(DATABASES_SECTION, databaseK));
                                remotingServer.addDatabase(databaseK.trim(), connectionString.trim());
                                break;
                            }
                        }

                    }
                    // Only the -d database enters dbHash on this branch, and only when a
                    // connection string was found.
                    if(!StringUtils.isNullOrEmpty(connectionString))
                        dbHash.put(databaseName.trim().toUpperCase(), connectionString.trim());
                }

                //grants check :
                if(null== aclEntries) {
                    // When no acl entries were read, the command-line database and user are
                    // granted, trimmed, each defaulting to an empty string when not given; this is
                    // in addition to any grants made above.
                    remotingServer.grant(databaseName.trim(), userName.trim());
                }
                // The start message is appended to the server's log file before the connection
                // test; only a ConnectorException from the write is caught, logged as an error and
                // ignored, so startup continues.
                try
                {
                    startMessage = NetsuiteErrorFactory.format("{0} remoting server is starting.", new Object[] {
                            serviceName
                    });
                    StringUtils.appendToFile(startMessage, remotingServer.getLogFileFullName());
                }
                catch(ConnectorException exception1)
                {
                    remotingServer.logError(NetsuiteErrorFactory.format("The remoting server can't write to the log file at '{0}'. Error: {1}.", new Object[] {
                            remotingServer.getLogFileFullName(), exception1.getMessage()
                    }));
                }
                // An empty connection string is fatal; it is checked only after the start message
                // is written, so that message appears even for a start that fails here.
                if(StringUtils.isNullOrEmpty(connectionString))
                    throw NetsuiteErrorFactory.createException("", "The connection string cannot be empty.", new Object[0]);
                
                // credential values are masked before the connection string is logged
                remotingServer.logInfo(NetsuiteErrorFactory.format("The connection string is {0}.", new Object[] {
                        connectionString.replaceAll("(?i)([^;=]*(?:password|secret|token)[^;=]*=)[^;]*", "$1****")
                }));
                // The --test value is uppercased to match dbHash keys, and an empty or unknown
                // name falls back to connectionString. Example: --test Sales with a databases
                // entry SALES tests that entry's string. A failing test throws before port or
                // limits are set and before start.
                if(parsedArguments.hasOption(TEST_OPTION)) {
                    file = parsedArguments.getOptionValue(TEST_OPTION);
                    if(!StringUtils.isNullOrEmpty(file) && dbHash.containsKey(file.toUpperCase()))
                        remotingServer.testConnection((String)dbHash.get(file.toUpperCase()));
                    else
                        remotingServer.testConnection(connectionString);
                } else {
                    remotingServer.testConnection(connectionString);
                }
                // Reached only when testConnection returned without throwing.
                remotingServer.logInfo(NetsuiteErrorFactory.format("Test connection successful."));
                // Port, connection limit and session timeout are applied only after a successful
                // test, just before start.
                remotingServer.setLocalPort(port);
                remotingServer.setMaxConnections(maxConnections);
                remotingServer.setSessionTimeout(sessionTimeout);
                remotingServer.start(serviceName);
                remotingServer.logInfo(NetsuiteErrorFactory.format("{0} remoting server starts.", new Object[] {
                        serviceName
                }));
                remotingServer.logInfo(NetsuiteErrorFactory.format("Local port: {0}.", new Object[] {
                        "" + port
                }));
            }
        }
        catch(Exception e) {
            // Any failure in configuration, the connection test or start ends here: the cause goes
            // to the server log, usage is printed, shutdown is attempted with its own errors
            // ignored, and a generic exception replaces the original, so callers see only the
            // fixed message.
            remotingServer.logError(NetsuiteErrorFactory.format("Error: {0}", new Object[] {
                    StringUtils.getErrorMessage(e)
            }));
            usagePrinter.printUsage(serviceName, options);
            if(remotingServer != null)
                try {
                    remotingServer.shutdown();
                }
                catch(Exception e1)
                {
                }
            throw NetsuiteErrorFactory.createException("RemotingException",
                    "The remoting daemon can not be started.", new Object[0]);
        }
    }


    /**
     * Defines the sixteen command-line options shared by parseArgs and usage printing; the
     * service, logformat and ssl names have no entry here. The defaults quoted in the port,
     * max-connections and session-timeout descriptions repeat those set in startServer, so a
     * change to one must be made in both places.
     */
    static OptionSet buildOptions()
            throws ConnectorException {
        OptionSet options = new OptionSet();

        addOption(options, HELP_OPTION, HELP_SHORT_OPTION,
                NetsuiteErrorFactory.format("Display this help and exit."));

        addArgumentOption(options, DATABASE_OPTION, DATABASE_SHORT_OPTION,
                NetsuiteErrorFactory.format("The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line."),
                true);

        addArgumentOption(options, USER_OPTION, USER_SHORT_OPTION,
                NetsuiteErrorFactory.format("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access."),
                true);

        addArgumentOption(options, PASSWORD_OPTION, PASSWORD_SHORT_OPTION,
                NetsuiteErrorFactory.format("The password of the user allowed to connect."),
                true);

        addArgumentOption(options, CONNECTION_OPTION, CONNECTION_SHORT_OPTION,
                NetsuiteErrorFactory.format("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file."),
                true);

        addArgumentOption(options, PORT_OPTION, PORT_SHORT_OPTION,
                NetsuiteErrorFactory.format("The port number to use to listen for TCP/IP connections. The default is 3306."),
                true);

        addArgumentOption(options, MAX_CONNECTIONS_OPTION,
                MAX_CONNECTIONS_SHORT_OPTION,
                NetsuiteErrorFactory.format("The maximum number of allowed TCP/IP connections. The default value is 25 connections."),
                true);

        // session-timeout, and version below, get a null short name, so the code looks them up by
        // long name.
        addArgumentOption(options, SESSION_TIMEOUT_OPTION, null,
                NetsuiteErrorFactory.format("The session timeout time in seconds. The default is 20."),
                true);

        addArgumentOption(options, CONFIG_FILE_OPTION,
                CONFIG_FILE_SHORT_OPTION,
                NetsuiteErrorFactory.format("The path of configuration file for the daemon."),
                true);

        addArgumentOption(options, PROTOCOL_OPTION,
                PROTOCOL_SHORT_OPTION,
                NetsuiteErrorFactory.format("The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL."),
                true);

        addArgumentOption(options, LOG_FILE_OPTION, LOG_FILE_SHORT_OPTION,
                NetsuiteErrorFactory.format("The path of the logfile."),
                true);

        addArgumentOption(options, VERBOSITY_OPTION, VERBOSITY_SHORT_OPTION,
                NetsuiteErrorFactory.format("The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1."),
                true);

        // test takes an optional argument shown as Database; its empty short name is ignored by
        // addOptionWithArgName.
        addOptionWithArgName(options, TEST_OPTION, "",
                NetsuiteErrorFactory.format("The database to test the connection with. If this property is not specified, the default database is used."),
                "Database");

        addOption(options, NODE_ID_OPTION, NODE_ID_SHORT_OPTION,
                NetsuiteErrorFactory.format("Displays the NodeId of this machine."));

        addOption(options, LICENSE_OPTION, LICENSE_SHORT_OPTION,
                NetsuiteErrorFactory.format("Installs the license on this machine. This option will prompt you for the type of license and other details."));


        addOption(options, VERSION_OPTION, null,
                NetsuiteErrorFactory.format("Displays the version of the driver."));

       return options;
    }

    /**
     * A new option set is built on every call; parse failures propagate to main, which prints
     * their message and exits with status 1.
     */
    public static ParsedArguments parseArgs(String args[])
            throws Exception
    {
        return (new ArgumentParser()).parse(buildOptions() , args);
    }
}
