/*
 * Keeps one session's variables as lowercase names mapped to string values. The map starts as a
 * copy of a static defaults table, which is built once by the first constructor call. Names are
 * lowercased on every read and write, so lookups ignore case. Changes that are not quiet go to the
 * listener together with the session ID of the attached connection, if there is one. The second
 * constructor copies another instance's values for a new connection.
 */
package ZaldaRia;

import java.util.Enumeration;
import java.util.Hashtable;

class SessionVariables {

	public static String versionComment = "version_comment";
	public static String maxAllowedPacket = "max_allowed_packet";
	public static String characterSetClient = "character_set_client";
	public static String characterSetConnection = "character_set_connection";
	public static String characterSetResults = "character_set_results";
	public static String sqlMode = "sql_mode";
	public static String autoIncrementIncrement = "auto_increment_increment";
	public static String autoIncrementOffset = "auto_increment_offset";
	public static String autocommit = "autocommit";
	public static String lowerCaseTableNames = "lower_case_table_names";
	public static String sqlSafeUpdates = "sql_safe_updates";
	public static String sqlQuoteShowCreate = "sql_quote_show_create";
	public static String waitTimeout = "wait_timeout";
	public static String interactiveTimeout = "interactive_timeout";
	public static String sqlSelectLimit = "sql_select_limit";
	public static String sqlAutoIsNull = "sql_auto_is_null";
	public static String version = "version";
	public static String generalLog = "general_log";
	public static String generalLogFile = "general_log_file";

	/**
	 * Shared by all instances and never changed after it is built. Each instance works on its own
	 * copy.
	 */
	private static Hashtable defaults = null;
	private Hashtable variables = null;

	private SessionVariableListener listener = null;
	private SessionConnection connectionInfo = null;

	public SessionVariables(SessionVariableListener listener) {
		// Locking on the class stops two first constructions from both building the table.
		synchronized (SessionVariables.class) {
			if (defaults == null) {
				defaults = new Hashtable();

				defaults.put(characterSetClient, ServerInfo.charset);
				defaults.put(characterSetConnection, ServerInfo.charset);
				defaults.put(characterSetResults, ServerInfo.charset);
				// These two defaults have no name constant, but they can still be read and reset
				// by their literal names.
				defaults.put("character_set_server", ServerInfo.charset);
				defaults.put("character_set_database", ServerInfo.charset);
				defaults.put(autoIncrementIncrement, "1");
				defaults.put(autoIncrementOffset, "1");
				defaults.put(autocommit, "1");
				defaults.put(maxAllowedPacket, "8388608");
				defaults.put(versionComment, ServerInfo.versionComment);
				defaults.put(sqlMode,
						"NO_AUTO_VALUE_ON_ZERO,NO_KEY_OPTIONS,NO_TABLE_OPTIONS,STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
				defaults.put(lowerCaseTableNames, "1");
				defaults.put(sqlSafeUpdates, "0");
				defaults.put(sqlQuoteShowCreate, "1");
				defaults.put(waitTimeout, "28800");
				defaults.put(interactiveTimeout, "28800");
				// Stored as text. The number is larger than a long can hold.
				defaults.put(sqlSelectLimit, "18446744073709551615");
				defaults.put(sqlAutoIsNull, "OFF");
				defaults.put(version, "5.5.29");
				defaults.put(generalLog, "0");
				defaults.put(generalLogFile, "");
			}
		}

		this.listener = listener;
		// A copy, so setVariable on one instance never changes defaults or any other instance.
		variables = copyTable(defaults);
	}

	public SessionVariables(SessionVariables source, SessionConnection connection) {
		this.listener = source.listener;
		// Only this constructor attaches a connection. Instances made from a listener alone report
		// a null session ID.
		this.connectionInfo = connection;
		variables = new Hashtable();

		String[] varNames = source.getVariableNames();
		for (int vIndex = 0; vIndex < varNames.length; vIndex++) {
			String varName = varNames[vIndex];
			variables.put(varName, source.getVariable(varName));
		}
	}

	private Hashtable copyTable(Hashtable sourceTable) {
		Hashtable rethash = new Hashtable();

		Enumeration keys = sourceTable.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			rethash.put(key, sourceTable.get(key));
		}

		return rethash;
	}

	/**
	 * Returns null for an unknown name. getInt and getLong pass that null on to StringUtils with
	 * their default.
	 */
	public String getVariable(String name) {
		String retvalue = null;
		String varName = name.toLowerCase();
		if (variables.containsKey(varName))
			retvalue = (String) variables.get(varName);

		return retvalue;
	}

	public int getInt(String name, int defaultValue) {
		return (StringUtils.toInt(getVariable(name), defaultValue));
	}

	public long getLong(String name, int defaultValue) {
		return (StringUtils.toLong(getVariable(name), defaultValue));
	}

	public boolean hasVariable(String name) {
		String varName = name.toLowerCase();

		return variables.containsKey(varName);
	}

	public void setVariable(String name, String value) {
		setVariable(name, value, false);
	}

	/**
	 * value and quiet must not be null: value is compared directly and quiet is unboxed.
	 */
	public void setVariable(String name, String value, Boolean quiet) {
		String newvalue = value;

		// "NULL" in any case stores an empty string. "DEFAULT" stores the built-in default, or an
		// empty string if there is none. For example, setVariable("AutoCommit", "default") stores
		// "1".
		if (newvalue.equalsIgnoreCase("NULL"))
			newvalue = "";
		else if (newvalue.equalsIgnoreCase("DEFAULT")) {
			newvalue = name.toLowerCase();
			if (defaults.containsKey(newvalue))
				newvalue = (String) defaults.get(newvalue);
			else
				newvalue = "";
		}

		variables.put(name.toLowerCase(), newvalue);

		// Notify any listeners
		if (!quiet)
			notifyChange(name.toLowerCase(), newvalue);
	}

	/**
	 * The array is sized from the table first. The names come out in Hashtable order, which is
	 * unspecified.
	 */
	public String[] getVariableNames() {
		String[] retarray = new String[variables.size()];

		Enumeration keys = variables.keys();
		int vIndex = 0;
		while (keys.hasMoreElements()) {
			retarray[vIndex++] = (String) keys.nextElement();
		}

		return retarray;
	}

	private void notifyChange(String varname, String newvalue) {
		if (listener != null) {
			String sessionID = (connectionInfo == null ? null : connectionInfo.getSessionId());
			listener.variableChanged(sessionID, varname, newvalue);
		}
	}
}
