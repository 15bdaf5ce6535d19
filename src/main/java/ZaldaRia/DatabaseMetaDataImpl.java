package ZaldaRia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The DatabaseMetaData of a driver connection: tables, columns and procedures come from the NetSuite metadata
 * operations (LISTTABLES, LISTCOLUMNS) and ConnectorConfig's operation table; capabilities from ConnectionPropertyMetadata.
 */
public class DatabaseMetaDataImpl implements DatabaseMetaData {
	private final ConnectionImpl connection;

	public DatabaseMetaDataImpl(ConnectionImpl connection) {
		this.connection = connection;
	}

	/** A JDBC LIKE pattern (%, _) as a regular expression; null matches everything. */
	static boolean matches(String pattern, String value) {
		if (pattern == null)
			return true;
		String regex = Pattern.quote(pattern).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
		return value != null && Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(value).matches();
	}

	private static ResultTable table(List<ResultRow> rows, String... names) throws SQLException {
		FieldDescriptor[] fields = new FieldDescriptor[names.length];
		for (int i = 0; i < names.length; i++)
			fields[i] = new FieldDescriptor(names[i], 255, names[i].equals("DATA_TYPE") || names[i].equals("COLUMN_SIZE")
					|| names[i].equals("ORDINAL_POSITION") || names[i].equals("NULLABLE") || names[i].equals("PROCEDURE_TYPE")
					? Types.INTEGER : Types.VARCHAR);
		return JdbcFactory.createGeneralDescription(rows, fields, null);
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		List<ResultRow> rows = new ArrayList<ResultRow>();
		for (ResultRow t : connection.getCommand().getRows()) {
			String name = t.getValue("tablename");
			if (!matches(tableNamePattern, name))
				continue;
			ResultRow row = new ResultRow();
			row.setValue("TABLE_CAT", "NetSuite");
			row.setValue("TABLE_SCHEM", "NetSuite");
			row.setValue("TABLE_NAME", name);
			row.setValue("TABLE_TYPE", "TABLE");
			row.setValue("REMARKS", t.getValue("description"));
			rows.add(row);
		}
		return table(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS");
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		List<ResultRow> rows = new ArrayList<ResultRow>();
		int ordinal = 0;
		for (ResultRow c : connection.getCommand().listColumns(tableNamePattern)) {
			String name = ResultMetadata.columnName(c);
			if (!matches(columnNamePattern, name))
				continue;
			String typeName = c.getValue("TYPE_NAME") != null ? c.getValue("TYPE_NAME") : c.getValue("datatype");
			ResultRow row = new ResultRow();
			row.setValue("TABLE_CAT", "NetSuite");
			row.setValue("TABLE_SCHEM", "NetSuite");
			row.setValue("TABLE_NAME", tableNamePattern);
			row.setValue("COLUMN_NAME", name);
			row.setValue("DATA_TYPE", String.valueOf(ResultMetadata.sqlTypeOf(typeName)));
			row.setValue("TYPE_NAME", ResultMetadata.typeNameOf(ResultMetadata.sqlTypeOf(typeName)));
			boolean nullable = !"false".equalsIgnoreCase(c.getValue("isnullable"));
			row.setValue("COLUMN_SIZE", c.getValue("columnsize") != null ? c.getValue("columnsize") : "2000");
			row.setValue("NULLABLE", String.valueOf(nullable ? columnNullable : columnNoNulls));
			row.setValue("REMARKS", c.getValue("description"));
			row.setValue("ORDINAL_POSITION", String.valueOf(++ordinal));
			row.setValue("IS_NULLABLE", nullable ? "YES" : "NO");
			rows.add(row);
		}
		return table(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
				"NULLABLE", "REMARKS", "ORDINAL_POSITION", "IS_NULLABLE");
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		List<ResultRow> rows = new ArrayList<ResultRow>();
		for (Object key : DbCommand.commandClasses().keySet()) {
			String name = key.toString().substring(DbCommand.OPERATION_PREFIX.length());
			if (name.equals("SELECT") || name.equals("INSERT") || name.equals("UPDATE") || name.equals("DELETE")
					|| !matches(procedureNamePattern, name))
				continue;
			ResultRow row = new ResultRow();
			row.setValue("PROCEDURE_CAT", "NetSuite");
			row.setValue("PROCEDURE_SCHEM", "NetSuite");
			row.setValue("PROCEDURE_NAME", name);
			row.setValue("PROCEDURE_TYPE", String.valueOf(procedureReturnsResult));
			rows.add(row);
		}
		return table(rows, "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "PROCEDURE_TYPE");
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
	public String getSearchStringEscape() throws SQLException { return "\\"; }
	public boolean supportsTransactions() throws SQLException { return false; }
	public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
	public boolean supportsOuterJoins() throws SQLException { return ConnectionPropertyMetadata.supportsPushdown("outerjoins"); }
	public boolean supportsLikeEscapeClause() throws SQLException { return ConnectionPropertyMetadata.supportsPushdown("like"); }
	public boolean supportsBatchUpdates() throws SQLException { return true; }
	public boolean allProceduresAreCallable() throws SQLException { return true; }
	public boolean allTablesAreSelectable() throws SQLException { return true; }
	public boolean supportsResultSetType(int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY; }
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
	}
	public int getResultSetHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
	public int getSQLStateType() throws SQLException { return sqlStateSQL; }

	public <T> T unwrap(Class<T> iface) throws SQLException {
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
	public ResultSet getPrimaryKeys(String p1, String p2, String p3) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public ResultSet getProcedureColumns(String p1, String p2, String p3, String p4) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public ResultSet getPseudoColumns(String p1, String p2, String p3, String p4) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public String getSQLKeywords() throws SQLException { return ""; }
	public ResultSet getSchemas(String p1, String p2) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public String getStringFunctions() throws SQLException { return ""; }
	public ResultSet getSuperTables(String p1, String p2, String p3) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public ResultSet getSuperTypes(String p1, String p2, String p3) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public String getSystemFunctions() throws SQLException { return ""; }
	public ResultSet getTablePrivileges(String p1, String p2, String p3) throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public ResultSet getTableTypes() throws SQLException { return JdbcFactory.createEmptyResultSet(); }
	public String getTimeDateFunctions() throws SQLException { return ""; }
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
	public boolean supportsColumnAliasing() throws SQLException { return false; }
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
	public boolean supportsStoredProcedures() throws SQLException { return false; }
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
