/*
 * Answers JDBC metadata queries with in-memory result tables that table() builds from lists of
 * ResultRow. Tables come from the command's row list, filtered by LIKE patterns and hidden flags,
 * and are merged with the .rsd schema files found under the Location setting. Columns come either
 * from listColumns (plus pseudo columns when enabled) or from a schema file's outputs. Procedures
 * are the registered command classes other than SELECT, INSERT, UPDATE and DELETE, described by
 * the info XML each class returns. Every row reports the same fixed catalog and schema name, and
 * most capability methods return fixed values.
 */
package ZaldaRia;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The DatabaseMetaData of a driver connection: tables, columns and procedures come from the NetSuite metadata
 * operations (LISTTABLES, LISTCOLUMNS) and ConnectorConfig's operation table; capabilities from ConnectionPropertyMetadata.
 */
public class DatabaseMetaDataImpl implements DatabaseMetaData {
	/**
	 * Supplies the command whose settings, table rows and column lists every query reads.
	 */
	private final ConnectionImpl connection;

	public DatabaseMetaDataImpl(ConnectionImpl connection) {
		this.connection = connection;
	}

	/** A JDBC LIKE pattern (%, _, \ escaping the next character); null matches everything. */
	static boolean matches(String pattern, String value) {
		// In JDBC a null pattern means no filter, so it matches any value, even a null one.
		if (pattern == null)
			return true;
		StringBuilder regex = new StringBuilder();
		// Builds a regex one pattern character at a time, quoting each literal so that regex
		// metacharacters such as '.' match only themselves. For example, "ac\_%" becomes quote(a)
		// quote(c) quote(_) followed by .*, which matches "ac_count" but not "acxcount".
		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			// A backslash with no character after it fails this test and falls through to be
			// matched as a literal backslash.
			if (ch == '\\' && i + 1 < pattern.length())
				regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			else
				regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
		}
		// Matching ignores case and uses DOTALL, so % also spans line breaks. A null value never
		// matches a non-null pattern.
		return value != null && Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
	}

	/**
	 * The columns that table() types as INTEGER; every other column is typed VARCHAR, and all of
	 * them get size 255.
	 */
	private static final List<String> NUMBERS = Arrays.asList("DATA_TYPE", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS",
			"NUM_PREC_RADIX", "NULLABLE", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "SOURCE_DATA_TYPE",
			"KEY_SEQ", "PROCEDURE_TYPE", "COLUMN_TYPE", "PRECISION", "LENGTH", "SCALE", "RADIX");

	/**
	 * The order of names fixes the column order of the result, while each row sets its values by
	 * column name.
	 */
	private static ResultTable table(List<ResultRow> rows, String... names) throws SQLException {
		FieldDescriptor[] fields = new FieldDescriptor[names.length];
		for (int i = 0; i < names.length; i++)
			fields[i] = new FieldDescriptor(names[i], 255, NUMBERS.contains(names[i]) ? Types.INTEGER : Types.VARCHAR);
		return JdbcFactory.createGeneralDescription(rows, fields, null);
	}

	/** The driver's one catalog and schema (NetSuite) against a catalog name ("" none) and a schema pattern. */
	private static boolean inScope(String catalog, String schemaPattern) {
		// A null catalog means any catalog, and a non-null one must equal the fixed name, ignoring
		// case, so an empty catalog is out of scope. The schema pattern goes through matches(), so
		// null, "%" or the exact name all pass.
		return (catalog == null || catalog.equalsIgnoreCase("NetSuite")) && matches(schemaPattern, "NetSuite");
	}

	/**
	 * Sets the three columns that every scoped row starts with, named prefix_CAT, prefix_SCHEM and
	 * prefix_NAME. For example, prefix "TABLE" gives TABLE_CAT, TABLE_SCHEM and TABLE_NAME.
	 */
	private static ResultRow row(String prefix, String name) {
		ResultRow row = new ResultRow();
		row.setValue(prefix + "_CAT", "NetSuite");
		row.setValue(prefix + "_SCHEM", "NetSuite");
		row.setValue(prefix + "_NAME", name);
		return row;
	}

	/** The tables that match, by name: LISTTABLES' tables but the hidden ones, and the schema files (.rsd) in Location. */
	private java.util.TreeMap<String, Object[]> tables(String catalog, String schemaPattern, String pattern) throws SQLException {
		// Case-insensitive keys keep the names sorted for getTables and let a schema file take the
		// place of a listed table whose name differs only in case.
		java.util.TreeMap<String, Object[]> tables = new java.util.TreeMap<String, Object[]>(String.CASE_INSENSITIVE_ORDER);
		// Out of scope gives an empty map, so getTables, getColumns and getPrimaryKeys return no
		// rows.
		if (!inScope(catalog, schemaPattern))
			return tables;
		// Rows whose ishidden is "true" in any case are skipped. Slot 0 holds the description used
		// for REMARKS and slot 1 the schema-file info, null here so that columns() asks
		// listColumns.
		for (ResultRow t : connection.getCommand().getRows())
			if (matches(pattern, t.getValue("tablename")) && !"true".equalsIgnoreCase(t.getValue("ishidden")))
				tables.put(t.getValue("tablename"), new Object[] { t.getValue("description"), null });
		String location = connection.getCommand().getSetting("Location");
		// With no Location, or when listFiles returns null because the path can't be listed as a
		// directory, the file scan is skipped.
		File[] files = StringUtils.isNullOrEmpty(location) ? null : new File(location).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			// The assignment inside the condition strips ".rsd" before the pattern is tested, so
			// the pattern is checked against the table name; for example, "Orders.RSD" is tested
			// as "Orders".
			if (files[i].isFile() && name.toLowerCase().endsWith(".rsd") && matches(pattern, name = name.substring(0, name.length() - 4)))
				try {
					// A file whose info cannot be read aborts the whole listing with a
					// JdbcException carrying the connector's message.
					Result info = new SchemaScript(files[i]).getInfo();
					// Removing first makes the file's spelling the key, because a put into a
					// case-insensitive TreeMap would keep the spelling of the existing key.
					tables.remove(name);
					tables.put(name, new Object[] { info.description, info });
				} catch (ConnectorException e) {
					throw new JdbcException(e.getMessage());
				}
		}
		return tables;
	}

	/** A table's columns in LISTCOLUMNS' shape (columnname, datatype, columnsize, iskey, isnullable, description), hidden ones left out. */
	private List<ResultRow> columns(String table, Result info) throws SQLException {
		List<ResultRow> columns = new ArrayList<ResultRow>();
		// Without schema-file info, the columns come from listColumns, which already uses the
		// columnname/datatype shape.
		if (info == null) {
			for (ResultRow c : connection.getCommand().listColumns(table))
				if (!"true".equalsIgnoreCase(c.getValue("ishidden")))
					columns.add(c);
			// Pseudo columns are appended only when the PseudoColumns setting is true. They carry
			// no iskey, isnullable or description, so getColumns reports them as nullable and they
			// never appear as keys.
			if (StringUtils.toBoolean(connection.getCommand().getSetting("PseudoColumns"), false))
				for (ResultRow p : connection.getCommand().getPseudoColumns(table)) {
					ResultRow c = new ResultRow();
					c.setValue("columnname", p.getValue("COLUMN_NAME"));
					c.setValue("datatype", p.getValue("type"));
					c.setValue("columnsize", p.getValue("COLUMN_SIZE"));
					columns.add(c);
				}
			return columns;
		}
		// Schema-file outputs map name, xs:type, columnsize and key onto the same keys, and
		// description falls back to desc. isnullable is never set here, so these columns all
		// report as nullable.
		for (CacheEntry attr : info.outputs) {
			ResultRow c = new ResultRow();
			c.setValue("columnname", attr.getValue("name"));
			c.setValue("datatype", attr.getValue("xs:type"));
			c.setValue("columnsize", attr.getValue("columnsize"));
			c.setValue("iskey", attr.getValue("key"));
			c.setValue("description", attr.getValue("description") != null ? attr.getValue("description") : attr.getValue("desc"));
			columns.add(c);
		}
		return columns;
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		List<ResultRow> rows = new ArrayList<ResultRow>();
		// A null types array means all types. Otherwise only a request naming "TABLE" in that
		// exact case gets rows, since that is the only type reported.
		if (types == null || Arrays.asList(types).contains("TABLE"))
			for (Map.Entry<String, Object[]> t : tables(catalog, schemaPattern, tableNamePattern).entrySet()) {
				ResultRow row = row("TABLE", t.getKey());
				row.setValue("TABLE_TYPE", "TABLE");
				row.setValue("REMARKS", (String) t.getValue()[0]);
				rows.add(row);
			}
		return table(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME",
				"SELF_REFERENCING_COL_NAME", "REF_GENERATION");
	}

	public ResultSet getTableTypes() throws SQLException {
		List<ResultRow> rows = new ArrayList<ResultRow>();
		// Lists one row for the only type used in getTables.
		rows.add(new ResultRow());
		rows.get(0).setValue("TABLE_TYPE", "TABLE");
		return table(rows, "TABLE_TYPE");
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		List<ResultRow> rows = new ArrayList<ResultRow>();
		// Tables come in case-insensitive name order, and within each table the columns keep their
		// source order.
		for (Map.Entry<String, Object[]> t : tables(catalog, schemaPattern, tableNamePattern).entrySet()) {
			int ordinal = 0;
			for (ResultRow c : columns(t.getKey(), (Result) t.getValue()[1])) {
				String name = c.getValue("columnname");
				// ordinal counts every column before the name filter, so ORDINAL_POSITION keeps
				// the column's place in the full table; the third column reports 3 even when it is
				// the only match.
				ordinal++;
				if (!matches(columnNamePattern, name))
					continue;
				int type = ResultMetadata.sqlTypeOf(c.getValue("datatype"));
				// Only an explicit "false" makes a column non-nullable; a missing isnullable
				// counts as nullable.
				boolean nullable = !"false".equalsIgnoreCase(c.getValue("isnullable"));
				boolean number = type == Types.INTEGER || type == Types.BIGINT || type == Types.DOUBLE || type == Types.DECIMAL;
				String size = c.getValue("columnsize");
				// A missing size falls back by type. For example, a BIGINT column with no
				// columnsize reports "19", a DATE column "10", and any type not listed here
				// "2000".
				if (StringUtils.isNullOrEmpty(size))
					size = type == Types.INTEGER ? "10" : type == Types.BIGINT ? "19" : type == Types.DOUBLE ? "15" : type == Types.DECIMAL ? "38"
							: type == Types.BOOLEAN ? "1" : type == Types.TIMESTAMP ? "23" : type == Types.DATE ? "10" : type == Types.TIME ? "8" : "2000";
				ResultRow row = row("TABLE", t.getKey());
				row.setValue("COLUMN_NAME", name);
				row.setValue("DATA_TYPE", String.valueOf(type));
				row.setValue("TYPE_NAME", ResultMetadata.typeNameOf(type));
				row.setValue("COLUMN_SIZE", size);
				// The two integer types report 0 decimal digits and TIMESTAMP reports 3; every
				// other type leaves DECIMAL_DIGITS null.
				row.setValue("DECIMAL_DIGITS", type == Types.INTEGER || type == Types.BIGINT ? "0" : type == Types.TIMESTAMP ? "3" : null);
				row.setValue("NUM_PREC_RADIX", number ? "10" : null);
				// The JDBC constants are stored as decimal text, like every other value in these
				// rows, and table() types this column as INTEGER.
				row.setValue("NULLABLE", String.valueOf(nullable ? columnNullable : columnNoNulls));
				row.setValue("REMARKS", c.getValue("description"));
				// Only VARCHAR columns report CHAR_OCTET_LENGTH, and it takes the same value as
				// COLUMN_SIZE.
				row.setValue("CHAR_OCTET_LENGTH", type == Types.VARCHAR ? size : null);
				row.setValue("ORDINAL_POSITION", String.valueOf(ordinal));
				row.setValue("IS_NULLABLE", nullable ? "YES" : "NO");
				row.setValue("IS_AUTOINCREMENT", "NO");
				row.setValue("IS_GENERATEDCOLUMN", "NO");
				rows.add(row);
			}
		}
		return table(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
				"DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
				"ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT",
				"IS_GENERATEDCOLUMN");
	}

	/** The key columns (LISTCOLUMNS' IsKey) of the table named exactly, by column name. */
	public ResultSet getPrimaryKeys(String catalog, String schema, String tableName) throws SQLException {
		// Keyed by column name, ignoring case, so a key column found twice leaves a single row.
		// The rows come out sorted by column name, while KEY_SEQ is keys.size()+1 at the moment
		// each row is made.
		java.util.TreeMap<String, ResultRow> keys = new java.util.TreeMap<String, ResultRow>(String.CASE_INSENSITIVE_ORDER);
		// tableName is passed to tables() as a LIKE pattern, so the exact-name check below drops
		// tables that matched only through a wildcard. For example, "a_c" also matches "abc", but
		// only "a_c" itself is kept.
		for (Map.Entry<String, Object[]> t : tables(catalog, schema, tableName).entrySet())
			if (t.getKey().equalsIgnoreCase(tableName))
				for (ResultRow c : columns(t.getKey(), (Result) t.getValue()[1]))
					if ("true".equalsIgnoreCase(c.getValue("iskey"))) {
						// Only columns whose iskey is "true" in any case reach this point.
						ResultRow row = row("TABLE", t.getKey());
						row.setValue("COLUMN_NAME", c.getValue("columnname"));
						row.setValue("KEY_SEQ", String.valueOf(keys.size() + 1));
						keys.put(c.getValue("columnname"), row);
					}
		return table(new ArrayList<ResultRow>(keys.values()), "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME");
	}

	/** The procedures (ConnectorConfig's operations but the SQL verbs) that match, by name, with their rsb:info (null when they have none). */
	private static java.util.TreeMap<String, Result> procedures(String catalog, String schemaPattern, String pattern) throws SQLException {
		java.util.TreeMap<String, Result> procedures = new java.util.TreeMap<String, Result>();
		// Each registration key is taken to start with OPERATION_PREFIX, and stripping the prefix
		// gives the procedure name. The TreeMap orders the procedures by that name, with case
		// counting.
		for (Object key : DbCommand.commandClasses().keySet()) {
			String name = key.toString().substring(DbCommand.OPERATION_PREFIX.length());
			// The scope test runs for every key, so an out-of-scope request gives an empty map.
			// The four SQL verbs are excluded by exact, case-sensitive comparison.
			if (!inScope(catalog, schemaPattern) || name.equals("SELECT") || name.equals("INSERT") || name.equals("UPDATE")
					|| name.equals("DELETE") || !matches(pattern, name))
				continue;
			procedures.put(name, procedureInfo(name));
		}
		return procedures;
	}

	/** The rsb:info of a registered operation, or null when it has none. */
	static Result procedureInfo(String name) throws SQLException {
		// Looks the class up under the prefix plus the upper-cased name, so a caller's name
		// matches here whatever its case.
		Class cls = DbCommand.commandClasses().get(DbCommand.OPERATION_PREFIX + name.toUpperCase());
		try {
			// An unknown name gives "" and therefore null. Any failure to create the class or read
			// its info is also caught and turned into null, so callers see a procedure with no
			// info.
			String xml = cls == null ? "" : ((CommandInfo) cls.newInstance()).getInfo();
			if (StringUtils.isNullOrEmpty(xml))
				return null;
			// The XML is handed to a Result through setInfoXml; callers then read its inputs,
			// outputs and description.
			Result info = new Result(name);
			info.setInfoXml(xml);
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	/** The names of a procedure's inputs in the order of its rsb:info, the * wildcard left out. */
	static List<String> procedureInputs(String name) throws SQLException {
		List<String> names = new ArrayList<String>();
		Result info = procedureInfo(name);
		// A null info gives an empty list. Inputs with no name, or with a name containing '*', are
		// skipped, so inputs "id", "*", "name" give [id, name].
		for (int i = 0; info != null && i < info.inputs.size(); i++)
			if (info.inputs.get(i).getValue("name") != null && info.inputs.get(i).getValue("name").indexOf('*') < 0)
				names.add(info.inputs.get(i).getValue("name"));
		return names;
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		List<ResultRow> rows = new ArrayList<ResultRow>();
		for (Map.Entry<String, Result> p : procedures(catalog, schemaPattern, procedureNamePattern).entrySet()) {
			ResultRow row = row("PROCEDURE", p.getKey());
			// A procedure with no info is still listed, with null REMARKS.
			row.setValue("REMARKS", p.getValue() == null ? null : p.getValue().description);
			// Every procedure is reported as returning a result.
			row.setValue("PROCEDURE_TYPE", String.valueOf(procedureReturnsResult));
			row.setValue("SPECIFIC_NAME", p.getKey());
			rows.add(row);
		}
		return table(rows, "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS",
				"PROCEDURE_TYPE", "SPECIFIC_NAME");
	}

	/** A procedure's inputs (in the order of its rsb:info) then its result columns (outputs); the * wildcards left out. */
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		List<ResultRow> rows = new ArrayList<ResultRow>();
		for (Map.Entry<String, Result> p : procedures(catalog, schemaPattern, procedureNamePattern).entrySet())
			for (int kind = 0; kind < 2 && p.getValue() != null; kind++) {
				int ordinal = 0;
				for (CacheEntry item : kind == 0 ? p.getValue().inputs : p.getValue().outputs) {
					String name = item.getValue("name");
					// Unnamed and wildcard items are skipped before counting, so they take no
					// ordinal position.
					if (name == null || name.indexOf('*') >= 0)
						continue;
					ordinal++;
					if (!matches(columnNamePattern, name))
						continue;
					int type = ResultMetadata.sqlTypeOf(item.getValue("xs:type"));
					// Only required="true" makes a parameter non-nullable; a missing flag counts
					// as nullable.
					boolean required = "true".equalsIgnoreCase(item.getValue("required"));
					ResultRow row = row("PROCEDURE", p.getKey());
					row.setValue("COLUMN_NAME", name);
					row.setValue("COLUMN_TYPE", String.valueOf(kind == 0 ? procedureColumnIn : procedureColumnResult));
					row.setValue("DATA_TYPE", String.valueOf(type));
					row.setValue("TYPE_NAME", ResultMetadata.typeNameOf(type));
					row.setValue("NULLABLE", String.valueOf(required ? procedureNoNulls : procedureNullable));
					// Remarks prefer desc over description, the reverse of the order columns()
					// uses for schema-file outputs.
					row.setValue("REMARKS", item.getValue("desc") != null ? item.getValue("desc") : item.getValue("description"));
					row.setValue("COLUMN_DEF", item.getValue("default"));
					row.setValue("ORDINAL_POSITION", String.valueOf(ordinal));
					row.setValue("IS_NULLABLE", required ? "NO" : "YES");
					row.setValue("SPECIFIC_NAME", p.getKey());
					rows.add(row);
				}
			}
		return table(rows, "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME",
				"PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
				"CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME");
	}

	public ResultSet getSchemas() throws SQLException {
		List<ResultRow> rows = new ArrayList<ResultRow>();
		ResultRow row = new ResultRow();
		row.setValue("TABLE_SCHEM", "NetSuite");
		row.setValue("TABLE_CATALOG", "NetSuite");
		rows.add(row);
		return table(rows, "TABLE_SCHEM", "TABLE_CATALOG");
	}

	public ResultSet getCatalogs() throws SQLException {
		List<ResultRow> rows = new ArrayList<ResultRow>();
		ResultRow row = new ResultRow();
		row.setValue("TABLE_CAT", "NetSuite");
		rows.add(row);
		return table(rows, "TABLE_CAT");
	}

	public Connection getConnection() throws SQLException { return connection; }
	public String getURL() throws SQLException { return "jdbc:netsuite:" + connection.getCommand().getConnectionInfo(false); }
	public String getUserName() throws SQLException { return connection.getCommand().getSetting("User"); }
	public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
	public String getDatabaseProductName() throws SQLException { return "NetSuite"; }
	public String getDatabaseProductVersion() throws SQLException {
		String v = connection.getCommand().getSetting("Version");
		// Without a Version setting, a built-in default string is reported.
		return v == null ? "2013_1" : v;
	}
	public String getDriverName() throws SQLException { return "NetSuite JDBC Driver"; }
	public String getDriverVersion() throws SQLException { return "1.0"; }
	public int getDriverMajorVersion() { return 1; }
	public int getDriverMinorVersion() { return 0; }
	public int getJDBCMajorVersion() throws SQLException { return 4; }
	public int getJDBCMinorVersion() throws SQLException { return 0; }
	public String getIdentifierQuoteString() throws SQLException { return "\""; }
	public String getCatalogTerm() throws SQLException { return "catalog"; }
	public String getSchemaTerm() throws SQLException { return "schema"; }
	public String getProcedureTerm() throws SQLException { return "procedure"; }
	public String getCatalogSeparator() throws SQLException { return "."; }
	/**
	 * A backslash is the same escape character that matches() honours, so clients can escape % and
	 * _ in the patterns they pass.
	 */
	public String getSearchStringEscape() throws SQLException { return "\\"; }
	public boolean supportsTransactions() throws SQLException { return false; }
	/**
	 * TRANSACTION_NONE agrees with supportsTransactions returning false.
	 */
	public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
	/**
	 * These two answers depend on the pushdown support ConnectionPropertyMetadata reports; the
	 * other capabilities here are fixed.
	 */
	public boolean supportsOuterJoins() throws SQLException { return ConnectionPropertyMetadata.supportsPushdown("outerjoins"); }
	public boolean supportsLikeEscapeClause() throws SQLException { return ConnectionPropertyMetadata.supportsPushdown("like"); }
	public boolean supportsBatchUpdates() throws SQLException { return true; }
	public boolean supportsStoredProcedures() throws SQLException { return true; }
	public boolean supportsColumnAliasing() throws SQLException { return true; }
	public boolean allProceduresAreCallable() throws SQLException { return true; }
	public boolean allTablesAreSelectable() throws SQLException { return true; }
	/**
	 * Only forward-only result sets are reported as supported, and only when also read-only for
	 * concurrency.
	 */
	public boolean supportsResultSetType(int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY; }
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
	}
	public int getResultSetHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
	public int getSQLStateType() throws SQLException { return sqlStateSQL; }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped; asking for any interface it doesn't implement
		// raises a JdbcException.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new JdbcException("Not a wrapper for " + iface.getName() + ".");
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

	// Not answered by NetSuite (false, 0, "" or no rows):

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
	public boolean deletesAreDetected(int p1) throws SQLException { return false; }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
	public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
	/**
	 * These lookups return an empty result set from JdbcFactory instead of throwing, so tools that
	 * probe them simply see no rows.
	 */
	public ResultSet getAttributes(String p1, String p2, String p3, String p4) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public ResultSet getBestRowIdentifier(String p1, String p2, String p3, int p4, boolean p5) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public ResultSet getClientInfoProperties() throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public ResultSet getColumnPrivileges(String p1, String p2, String p3, String p4) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public ResultSet getCrossReference(String p1, String p2, String p3, String p4, String p5, String p6) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public int getDatabaseMajorVersion() throws SQLException { return 0; }
	public int getDatabaseMinorVersion() throws SQLException { return 0; }
	public ResultSet getExportedKeys(String p1, String p2, String p3) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public String getExtraNameCharacters() throws SQLException { return ""; }
	public ResultSet getFunctionColumns(String p1, String p2, String p3, String p4) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public ResultSet getFunctions(String p1, String p2, String p3) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public ResultSet getImportedKeys(String p1, String p2, String p3) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public ResultSet getIndexInfo(String p1, String p2, String p3, boolean p4, boolean p5) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	/**
	 * A maximum of zero means "no limit or unknown" under JDBC's convention for these methods.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	public int getMaxCatalogNameLength() throws SQLException { return 0; }
	public int getMaxCharLiteralLength() throws SQLException { return 0; }
	public int getMaxColumnNameLength() throws SQLException { return 0; }
	public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	public int getMaxColumnsInIndex() throws SQLException { return 0; }
	public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	public int getMaxColumnsInSelect() throws SQLException { return 0; }
	public int getMaxColumnsInTable() throws SQLException { return 0; }
	public int getMaxConnections() throws SQLException { return 0; }
	public int getMaxCursorNameLength() throws SQLException { return 0; }
	public int getMaxIndexLength() throws SQLException { return 0; }
	public int getMaxProcedureNameLength() throws SQLException { return 0; }
	public int getMaxRowSize() throws SQLException { return 0; }
	public int getMaxSchemaNameLength() throws SQLException { return 0; }
	public int getMaxStatementLength() throws SQLException { return 0; }
	public int getMaxStatements() throws SQLException { return 0; }
	public int getMaxTableNameLength() throws SQLException { return 0; }
	public int getMaxTablesInSelect() throws SQLException { return 0; }
	public int getMaxUserNameLength() throws SQLException { return 0; }
	public String getNumericFunctions() throws SQLException { return ""; }
	public ResultSet getPseudoColumns(String p1, String p2, String p3, String p4) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public String getSQLKeywords() throws SQLException { return ""; }
	/**
	 * Uses the same scope test as the table listing: in scope gives the single schema row, and out
	 * of scope gives an empty table with the same two columns.
	 */
	public ResultSet getSchemas(String p1, String p2) throws SQLException { return inScope(p1, p2) ? getSchemas() : table(new ArrayList<ResultRow>(), "TABLE_SCHEM", "TABLE_CATALOG"); }
	public String getStringFunctions() throws SQLException { return ""; }
	public ResultSet getSuperTables(String p1, String p2, String p3) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public ResultSet getSuperTypes(String p1, String p2, String p3) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public String getSystemFunctions() throws SQLException { return ""; }
	public ResultSet getTablePrivileges(String p1, String p2, String p3) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public String getTimeDateFunctions() throws SQLException { return ""; }
	/**
	 * Type details reach clients only through the TYPE_NAME, DATA_TYPE and COLUMN_SIZE values of
	 * getColumns, since this returns no rows.
	 */
	public ResultSet getTypeInfo() throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public ResultSet getUDTs(String p1, String p2, String p3, int[] p4) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public ResultSet getVersionColumns(String p1, String p2, String p3) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public boolean insertsAreDetected(int p1) throws SQLException { return false; }
	public boolean isCatalogAtStart() throws SQLException { return false; }
	public boolean locatorsUpdateCopy() throws SQLException { return false; }
	public boolean nullPlusNonNullIsNull() throws SQLException { return false; }
	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	public boolean nullsAreSortedHigh() throws SQLException { return false; }
	public boolean nullsAreSortedLow() throws SQLException { return false; }
	public boolean othersDeletesAreVisible(int p1) throws SQLException { return false; }
	public boolean othersInsertsAreVisible(int p1) throws SQLException { return false; }
	public boolean othersUpdatesAreVisible(int p1) throws SQLException { return false; }
	public boolean ownDeletesAreVisible(int p1) throws SQLException { return false; }
	public boolean ownInsertsAreVisible(int p1) throws SQLException { return false; }
	public boolean ownUpdatesAreVisible(int p1) throws SQLException { return false; }
	/**
	 * All the identifier-case questions answer false, so none of the listed case forms is reported
	 * as the one identifiers are stored in.
	 */
	public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
	public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
	public boolean supportsConvert() throws SQLException { return false; }
	public boolean supportsConvert(int p1, int p2) throws SQLException { return false; }
	public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
	public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	public boolean supportsFullOuterJoins() throws SQLException { return false; }
	public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
	public boolean supportsGroupBy() throws SQLException { return false; }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
	public boolean supportsGroupByUnrelated() throws SQLException { return false; }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
	public boolean supportsMinimumSQLGrammar() throws SQLException { return false; }
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	public boolean supportsMultipleResultSets() throws SQLException { return false; }
	public boolean supportsMultipleTransactions() throws SQLException { return false; }
	public boolean supportsNamedParameters() throws SQLException { return false; }
	public boolean supportsNonNullableColumns() throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
	public boolean supportsOrderByUnrelated() throws SQLException { return false; }
	public boolean supportsPositionedDelete() throws SQLException { return false; }
	public boolean supportsPositionedUpdate() throws SQLException { return false; }
	public boolean supportsResultSetHoldability(int p1) throws SQLException { return false; }
	public boolean supportsSavepoints() throws SQLException { return false; }
	public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
	public boolean supportsSelectForUpdate() throws SQLException { return false; }
	public boolean supportsStatementPooling() throws SQLException { return false; }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
	public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
	public boolean supportsSubqueriesInExists() throws SQLException { return false; }
	public boolean supportsSubqueriesInIns() throws SQLException { return false; }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
	public boolean supportsTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsTransactionIsolationLevel(int p1) throws SQLException { return false; }
	public boolean supportsUnion() throws SQLException { return false; }
	public boolean supportsUnionAll() throws SQLException { return false; }
	public boolean updatesAreDetected(int p1) throws SQLException { return false; }
	public boolean usesLocalFilePerTable() throws SQLException { return false; }
	public boolean usesLocalFiles() throws SQLException { return false; }
}
