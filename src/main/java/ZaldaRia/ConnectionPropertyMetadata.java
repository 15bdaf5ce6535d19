/*
 * Publishes static driver metadata: a sorted table describing every supported connection property,
 * the set of query features that can be pushed down, and the filter operators offered.
 * getConnectionProperties rebuilds its table on each call from a flat string list. JdbcFactory
 * turns that list into rows, which are then ordered by category and name. The pushdown set and the
 * operator array are each built on first use and kept in static fields, so later calls reuse them.
 * The three methods share no state with one another.
 */
package ZaldaRia;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds only static members. Callers use the three public static methods directly and have no need
 * of an instance.
 */
class ConnectionPropertyMetadata {
  /**
   * Returns a fresh ResultTable on each call, because both the column descriptors and the value
   * list are rebuilt every time. Returns null if building the table throws.
   */
  public static ResultSet getConnectionProperties(){
    // The position of each descriptor must match the order of the six strings added per property
    // below, since each row takes its values from that flat sequence. Every column is VARCHAR, so
    // booleans and numbers are reported as text, such as "false" or "0".
    FieldDescriptor[] columns = new FieldDescriptor[6];
    columns[0] = new FieldDescriptor("NAME", 255, Types.VARCHAR);
    columns[1] = new FieldDescriptor("DESCRIPTION", 2000, Types.VARCHAR);
    columns[2] = new FieldDescriptor("TYPE", 255, Types.VARCHAR);
    columns[3] = new FieldDescriptor("VALUES", 2000, Types.VARCHAR);
    columns[4] = new FieldDescriptor("DEFAULT", 2000, Types.VARCHAR);
    columns[5] = new FieldDescriptor("Category", 255, Types.VARCHAR);

    // Six values per property: name, description, type, allowed values, default, category
    List values = new ArrayList();

    
		// An empty VALUES string marks a free-form setting with no fixed choices, and an empty
		// DEFAULT marks a setting with no default value.
		values.add("Account Id");
		values.add("The company account your username is associated with on NetSuite.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Authentication");
	
		// VALUES holds the allowed choices as one comma-separated string with no spaces, and
		// DEFAULT, "Ignore", is one of those choices. The empty category string puts this entry
		// among the uncategorised ones, which the sort below places first.
		values.add("Aggregate Column Mode");
		values.add("Indicating how aggregate columns should be treated.");
		values.add("String");
		values.add("Ignore,List,ListAndRetrieve");
		values.add("Ignore");
		values.add("");
	
		// The TYPE column only ever holds "String" or "Boolean". Numeric settings such as Timeout
		// and Verbosity are typed "String" and keep their defaults as text.
		values.add("Auto Cache");
		values.add("The AutoCache property controls automatic caching of data.");
		values.add("Boolean");
		values.add("");
		values.add("false");
		values.add("Caching");
	
		values.add("Cache Connection");
		values.add("The connection string for the cache database.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Caching");
	
		values.add("Cache Driver");
		values.add("The database driver to be used to cache data.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Caching");
	
		values.add("Cache Location");
		values.add("Specifies the path to the cache when caching to a file.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Caching");
	
		values.add("Cache Metadata");
		values.add("Whether or not to cache the table metadata. The cache will be stored in memory unless CacheConnection or CacheLocation are set.");
		values.add("Boolean");
		values.add("");
		values.add("false");
		values.add("Caching");
	
		values.add("Firewall Password");
		values.add("A password, if authentication is required to connect through a firewall.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Firewall");
	
		values.add("Firewall Port");
		values.add("The TCP port for the firewall FirewallServer -- see the description of the FirewallServer option for details.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Firewall");
	
		values.add("Firewall Server");
		values.add("Specify a firewall name or IP address to authenticate requested connections, if necessary.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Firewall");
	
		values.add("Firewall Type");
		values.add("The type of firewall to connect through.");
		values.add("String");
		values.add("NONE,TUNNEL,SOCKS4,SOCKS5");
		values.add("NONE");
		values.add("Firewall");
	
		values.add("Firewall User");
		values.add("The user name to authenticate with the firewall.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Firewall");
	
		values.add("Include Child Tables");
		values.add("A boolean indicating if child tables should be displayed.");
		values.add("Boolean");
		values.add("");
		values.add("false");
		values.add("Authentication");
	
		// Entries with an empty category sort ahead of every named category, because "" compares
		// lower than any non-empty string.
		values.add("Include Custom Field Columns");
		values.add("A boolean indicating if you would like to include custom field columns.");
		values.add("Boolean");
		values.add("");
		values.add("true");
		values.add("");
	
		values.add("Include Custom List Tables");
		values.add("A boolean indicating if you would like to use tables based on custom lists.");
		values.add("Boolean");
		values.add("");
		values.add("false");
		values.add("");
	
		values.add("Include Custom Record Tables");
		values.add("A boolean indicating if you would like to use tables based on custom record types.");
		values.add("Boolean");
		values.add("");
		values.add("true");
		values.add("");
	
		// This default is itself a comma-separated list with a space after the comma, unlike the
		// space-free VALUES lists. Code that splits it must trim each part.
		values.add("Include Reference Columns");
		values.add("A comma separated list representing the columns to include when retrieving data from a field representing a record reference.");
		values.add("String");
		values.add("");
		values.add("InternalId, Name");
		values.add("");
	
		values.add("Location");
		values.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Schema");
	
		values.add("Logfile");
		values.add("A path to the log file.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Logging");
	
		values.add("Logout Unknown Sessions");
		values.add("Boolean indicating if unknown sessions already established to the user account should be removed.");
		values.add("Boolean");
		values.add("");
		values.add("false");
		values.add("");
	
		values.add("Maximum Concurrent Sessions");
		values.add("The maximum number of concurrent sessions available for use by the username specified in the connection.");
		values.add("String");
		values.add("");
		values.add("0");
		values.add("");
	
		values.add("Max Log File Size");
		values.add("A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Logging");
	
		values.add("Netsuite Metadata Folder");
		values.add("A path to a directory to download metadata files from NetSuite. Set this for best performance.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Authentication");
	
		values.add("Offline");
		values.add("Use offline mode to get the data from the cache instead of the live source.");
		values.add("Boolean");
		values.add("");
		values.add("false");
		values.add("Caching");
	
		values.add("Other");
		values.add("The other parameters necessary to connect to a data source, such as username and password, when applicable.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("");
	
		values.add("Pagesize");
		values.add("The number of results to return per page from NetSuite.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("");
	
		values.add("Password");
		values.add("The password of the NetSuite user used to authenticate.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Authentication");
	
		// This entry lists allowed choices but leaves DEFAULT empty, so the DEFAULT column reports
		// no value for it.
		values.add("Proxy Auth Scheme");
		values.add("The proxy server authorization scheme (default: BASIC).");
		values.add("String");
		values.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY");
		values.add("");
		values.add("Proxy");
	
		values.add("Proxy Auto Detect");
		values.add("This indicates whether to use the default system proxy settings or not. Set ProxyAutoDetect to FALSE to use custom proxy settings. This  takes precedence over other proxy settings.");
		values.add("Boolean");
		values.add("");
		// This default is "True" with a capital letter, while the other Boolean defaults are lower
		// case. Any case-sensitive comparison of defaults sees the difference.
		values.add("True");
		values.add("Proxy");
	
		values.add("Proxy Password");
		values.add("A password, if authenticating with a proxy server.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Proxy");
	
		values.add("Proxy Port");
		values.add("The TCP port for the proxy ProxyServer (default: 80).");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Proxy");
	
		values.add("Proxy Server");
		values.add("If a proxy server is given, then the HTTP request is sent to the proxy instead of the specified server.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Proxy");
	
		values.add("Proxy SSL Type");
		values.add("The SSL type to use when connecting to the proxy server (default: AUTO).");
		values.add("String");
		values.add("AUTO,ALWAYS,NEVER,TUNNEL");
		values.add("");
		values.add("Proxy");
	
		values.add("Proxy User");
		values.add("A user name, if authentication is to be used for the proxy.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Proxy");
	
		values.add("Pseudo Columns");
		values.add("Indicates whether or not to include pseudo columns as columns to the table.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("");
	
		values.add("Query Cache");
		values.add("The time duration, in seconds, for which the in-memory cached data is reused.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Caching");
	
		values.add("Readonly");
		values.add("You can use this property to enforce read-only access to NetSuite from the provider.");
		values.add("Boolean");
		values.add("");
		values.add("false");
		values.add("");
	
		values.add("Request Memorized Transactions");
		values.add("A boolean indicating if you would like to request memorized transactions when retrieving transactions from NetSuite.");
		values.add("Boolean");
		values.add("");
		values.add("false");
		values.add("");
	
		values.add("Role Id");
		values.add("The RoleId is the InternalId of the role that will be used to log in to NetSuite. Leave empty to use the user's default role.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Authentication");
	
		values.add("RTK");
		values.add("The runtime key used for licensing.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("");
	
		values.add("SSL Cert");
		values.add("The certificate to be accepted from the server when connecting using SSL.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("");
	
		values.add("Tables");
		values.add("Comma-separated list of tables to be listed. For example: Tables=TableA,TableB,TableC.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Schema");
	
		values.add("Timeout");
		values.add("The value in seconds until the timeout error is thrown, canceling the operation.");
		values.add("String");
		values.add("");
		values.add("0");
		values.add("");
	
		values.add("Use Async Services");
		values.add("A boolean indicating if you would like to use asynchronous services when inserting, updating, and deleting.");
		values.add("Boolean");
		values.add("");
		values.add("false");
		values.add("");
	
		values.add("User");
		values.add("The user of the NetSuite account used to authenticate.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("Authentication");
	
		values.add("Use Sandbox");
		values.add("A boolean indicating if you would like to use the sandbox instance of your NetSuite account.");
		values.add("Boolean");
		values.add("");
		values.add("false");
		values.add("Authentication");
	
		values.add("Use Sessions");
		values.add("Establish sessions with NetSuite, or instead submit user credentials on each request.");
		values.add("Boolean");
		values.add("");
		values.add("true");
		values.add("Authentication");
	
		values.add("Use Upserts");
		values.add("A boolean indicating if you would like to perform an upsert when an insert operation is used.");
		values.add("Boolean");
		values.add("");
		values.add("false");
		values.add("");
	
		values.add("Verbosity");
		values.add("The verbosity level that determines the amount of detail included in the log file.");
		values.add("String");
		values.add("");
		values.add("1");
		values.add("Logging");
	
		values.add("Version");
		values.add("The version of the NetSuite API in usage. Defaults to 2013_1.");
		values.add("String");
		values.add("");
		values.add("2013_1");
		values.add("Authentication");
	
		values.add("Web Service Host");
		values.add("An optional override for the web service host such as webservices.na1.netsuite.com.");
		values.add("String");
		values.add("");
		values.add("");
		values.add("");
	

		// Stays null unless createGeneralDescriptionFromNames returns normally. The catch block
		// therefore returns null.
		ResultTable table = null;
	
		try {
  		// Flattens the list into one String array whose length is six times the number of
  		// properties. The factory receives it together with the six column descriptors.
  		String[] names = (String[])values.toArray(new String[values.size()]);
  		table = JdbcFactory.createGeneralDescriptionFromNames(names, columns, null);
  		}
		catch(Exception e){
  		// The assignment to table is the last statement in the try block, so table is still null
  		// here and the caller gets null instead of an exception.
  		return table;		
		}
	
		// Order by category, then by name
		Collections.sort(table.rows, new Comparator<ResultRow>() {
  		public int compare(ResultRow left, ResultRow right) {
    		// Returns a negative number, zero or a positive number, following the usual Comparator
    		// rule. For example, "Caching" against "Proxy" is negative, so all caching rows come
    		// before all proxy rows.
    		int result = 0;
            		
    		try {
      		result = left.getValue("Category").compareTo(right.getValue("Category"));
      		if (result == 0) {
        		// The name is compared only when the categories are equal. For example, "Proxy
        		// Port" and "Proxy User" share the category "Proxy", and 'P' is less than 'U', so
        		// the port comes first.
        		result = left.getValue("Name").compareTo(right.getValue("Name"));
      		}
      		} catch(Exception ignored) {}
    
    		return result;
    		}
  		}
		);
	
		// Returns the table sorted first by category and then by name, with the uncategorised rows
		// first.
		return table;
	}
	
	/**
	 * Stays null until supportsPushdown is first called, and is then reused by every later call.
	 */
	private static Hashtable<String, Boolean> pushdownOptions;
	/**
	 * Tests membership in a fixed set of lower-case feature names. The option is lower-cased
	 * first, so "BulkInsert" and "bulkinsert" both give true. A null option throws a
	 * NullPointerException at toLowerCase.
	 */
	public static boolean supportsPushdown(String option) {
  	if (pushdownOptions == null) {
    	pushdownOptions = new Hashtable<String, Boolean>();
    	pushdownOptions.put("transactions", true);
    	pushdownOptions.put("assignedid", true);
    	pushdownOptions.put("getdeleted", true);
    	pushdownOptions.put("joins", true);
    	pushdownOptions.put("outerjoins", true);
    	pushdownOptions.put("bulkinsert", true);
    	pushdownOptions.put("bulkupdate", true);
    	pushdownOptions.put("bulkdelete", true);
    	pushdownOptions.put("count", true);
    	pushdownOptions.put("limit", true);
    	pushdownOptions.put("like", true);
  	}
  
  	// Only key presence is checked and the stored Boolean is ignored. Every listed name therefore
  	// yields true, and any other name, such as "orderby", yields false.
  	return pushdownOptions.containsKey(option.toLowerCase());
	}
	
	/**
	 * Stays null until getOperators is first called. After that it caches the array that the
	 * method builds.
	 */
	private static String[] operators;
	/**
	 * Returns the same array instance on every call after the first. A caller that changes an
	 * element changes what every later caller sees.
	 */
	public static String[] getOperators() {
  	if (operators == null) {
    	List operatorList = new ArrayList();
    	operatorList.add("=");
    	operatorList.add("!=");
    	operatorList.add("<");
    	operatorList.add(">");
    	operatorList.add(">=");
    	operatorList.add("<=");
    	operatorList.add("IS NULL");
    	operatorList.add("IS NOT NULL");
    	operatorList.add("LIKE");
    	operatorList.add("IN");
    	operatorList.add("NOT IN");
    	operatorList.add("AND");
    	operatorList.add("OR");
    	// Holds 13 operators. These include IS NULL, IS NOT NULL and NOT IN as single multi-word
    	// entries, as well as the logical AND and OR.
    	operators = (String[])operatorList.toArray(new String[0]);
  	}
  
  	return operators;
	}
}
