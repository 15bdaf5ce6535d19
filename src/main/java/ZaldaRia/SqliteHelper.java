package ZaldaRia;

import java.io.File;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A utility class for operations needed when using a SQLite database in JDBC.
 */
public class SqliteHelper {
    /**
     * Appended when the connection string names an existing directory.
     */
    private static final String DB_FILE_NAME = "cache.db";
    private static final String MASTER_TABLE_NAME = "sqlite_master";

    private SqliteHelper() {
    }

    /**
     * Creates a DbCursor for the given connectionString. If
     * connectionString points to a directory, DB_FILE_NAME is appended to it.
     * 
     * @param connectionString
     *            - the path to the SQLite database to open
     * @return a {@link DbCursor} instance that can be used to access the SQLite
     *         cache database
     * @throws SQLException
     *             if the cache could not be created.
     */
    public static DbCursor open(String connectionString) throws ClassNotFoundException,
            SQLException {
        // Null, or a path that is not an existing directory, is passed through unchanged; "/data"
        // as a directory becomes "/data/cache.db" with a Unix separator.
        if ((connectionString != null) && new File(connectionString).isDirectory()) {
            if (!connectionString.endsWith(File.separator)) {
                connectionString = connectionString + File.separator;
            }
            connectionString += DB_FILE_NAME;
        }

        return new DbCursor(connectionString);
    }

    /**
     * Checks to see if the requested table exists in the metadata definition of
     * the source database.
     * 
     * @param dbc
     *            - the {@link DbCursor} instance used to interact with the
     *            cache database
     * @param tableName
     *            - the name of the table who's metadata we are interested in
     *            retrieving.
     * @return true if the table exists in the source database false otherwise.
     * @throws SQLException
     */
    public static boolean tableExists(DbCursor dbc, String tableName) throws SQLException {
        // Double any quotes so the name cannot break out of the quoted value.
        String escapedName = tableName == null ? null : tableName.replace("\"", "\"\"");
        // Any sqlite_master row with that name counts, including an index, view or trigger of the
        // same name.
        dbc.setStatement(buildSelect(MASTER_TABLE_NAME, "[name]=\"" + escapedName + "\""));
        dbc.executeQuery();
        return dbc.next();
    }

    public static String buildSelect(String src, String where) {
        // For example ("t", null) gives "SELECT * FROM [t];", and a null or empty where leaves out
        // the WHERE clause.
        String selectStatement = "SELECT * FROM [" + src + "]";
        if (where != null && !where.equals(""))
            selectStatement += " WHERE " + where;
        selectStatement += ";";
        return selectStatement;
    }

    public static void dropTable(DbCursor dbc, String tableName) throws SQLException {
        // IF EXISTS makes dropping a missing table a no-op and not an error.
        dbc.setStatement("DROP TABLE IF EXISTS [" + tableName + "] ;");
        dbc.execute();
    }

    public static void executeStatement(DbCursor dbc, String fixedStatement) throws SQLException {
        // Any earlier statement on the cursor is closed before it is replaced.
        if (dbc.hasStatement()) {
            dbc.closeStatement();
        }
        dbc.setStatement(fixedStatement);
        dbc.execute();
    }

    public static void executeWithParams(DbCursor dbc, String fixedStatement, Vector paramValues)
            throws SQLException {
        dbc.setStatement(fixedStatement);
        for (int i = 0; i < paramValues.size(); i++) {
            // Values bind in vector order to the ? placeholders, so the count must match the
            // statement.
            dbc.addParameter(paramValues.get(i));
        }

        dbc.execute();
    }

    /**
     * Null is ignored and close failures are swallowed, so this can be called on any cleanup path.
     */
    public static void closeQuietly(DbCursor dbc) {
        try {
            if (dbc != null)
                dbc.close();
        } catch (Exception e) {
            // ignored
        }
    }

    public static void applyPragmas(DbCursor dbc) throws SQLException {
        if (dbc == null)
            return;

        // Turning off the journal and sync trades crash durability for write speed.
        executeStatement(dbc, "PRAGMA journal_mode = OFF;");
        executeStatement(dbc, "PRAGMA synchronous = OFF;");
        // Decreases file size after a commit is done:
        executeStatement(dbc, "PRAGMA auto_vacuum = 1;");
        // Stops INSERT, UPDATE and DELETE from returning a row-count result.
        executeStatement(dbc, "PRAGMA count_changes = 0;");
    }

    /**
     * Builds and executes a CREATE TABLE statement for the given columns on the
     * destination table, all as TEXT fields since SQLite is loosely typed.
     * 
     * @param dbc
     *            - the {@link DbCursor} instance that is being used to interact
     *            with the SQLite database
     * @param destColumns
     *            - the {@link Vector} containing the column names in the desired
     *            table
     * @param destTableName
     *            - the {@link String} describing the name of the destination
     *            table in the cache database
     * @throws SQLException
     */
    public static void createTable(DbCursor dbc, Vector destColumns, String destTableName)
            throws SQLException {
        // A null or empty column list creates no table and raises no error.
        if (destColumns != null && destColumns.size() > 0) {
            StringBuffer ddl = new StringBuffer();
            // Columns [a, b] on table t give "CREATE TABLE [t] ([a] TEXT,[b] TEXT);".
            ddl.append("CREATE TABLE [" + destTableName + "] (");
            for (int nIndex = 0; nIndex < destColumns.size(); nIndex++) {
                String colName = (String) destColumns.get(nIndex);
                if (nIndex > 0)
                    ddl.append(",");
                ddl.append("[" + colName + "] TEXT");
            }
            ddl.append(");");
            executeStatement(dbc, ddl.toString());
        }
    }

    public static String buildInsert(String tableName, Vector destColumns) {
        // Returns null with no columns, so callers must check for it before executing.
        if (destColumns == null || destColumns.size() <= 0)
            return null;

        StringBuffer dml = new StringBuffer();
        dml.append("INSERT INTO [" + tableName + "] (");
        for (int colIndex = 0; colIndex < destColumns.size(); colIndex++) {
            String colName = (String) destColumns.get(colIndex);
            if (colIndex > 0)
                dml.append(",");
            dml.append("[" + colName + "]");
        }
        dml.append(") VALUES (");
        // One placeholder per column, e.g. "INSERT INTO [t] ([a],[b]) VALUES (?,?);".
        for (int nPH = 1; nPH <= destColumns.size(); nPH++) {
            if (nPH > 1)
                dml.append(",");
            dml.append("?");
        }
        dml.append(");");
        return dml.toString();
    }
}
