/*
 * Wraps one JDBC connection and at most one prepared statement with its rows. Calls go prepare,
 * then bind once per parameter in order, then an execute method, then next and the getters.
 * prepare and closeStatement drop any values bound before them, and each execute applies the
 * queued values and then clears the queue.
 */
package ZaldaRia;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/** A cursor over a SQLite database file (sqlite-jdbc), or the database of a JDBC URL: one prepared statement at a time, its parameters and its rows (columns 0-based). */
public class DbCursor {

  private final Connection connection;
  private PreparedStatement statement;
  private ResultSet rows;
  private final Vector<Object> parameters = new Vector<Object>();

  public DbCursor(String path) throws ClassNotFoundException, SQLException {
    // Loads the sqlite-jdbc driver class so DriverManager can find it; a plain path such as
    // data.db becomes jdbc:sqlite:data.db, and a value already starting with jdbc: is used as
    // given.
    Class.forName("org.sqlite.JDBC");
    connection = DriverManager.getConnection(path.startsWith("jdbc:") ? path : "jdbc:sqlite:" + path);
  }

  // Replaces the statement (and its rows) with a new one.
  public void prepare(String sql) throws SQLException {
    closeStatement();
    statement = connection.prepareStatement(sql);
  }

  public void setStatement(String sql) throws SQLException {
    prepare(sql);
  }

  // Adds the next parameter of the statement.
  public void bind(Object value) {
    parameters.add(value);
  }

  public void addParameter(Object value) {
    bind(value);
  }

  private void applyParameters() throws SQLException {
    // JDBC parameter indexes start at 1, so the first bound value goes to index 1; the queue is
    // emptied afterwards, so values bound for one run are not replayed by the next bind sequence.
    for (int i = 0; i < parameters.size(); i++) statement.setObject(i + 1, parameters.elementAt(i));
    parameters.clear();
  }

  public void executeQuery() throws SQLException {
    applyParameters();
    // The earlier result set of this cursor is closed before the statement runs again.
    if (rows != null) rows.close();
    rows = statement.executeQuery();
  }

  public int executeUpdate() throws SQLException {
    applyParameters();
    return statement.executeUpdate();
  }

  public boolean execute() throws SQLException {
    applyParameters();
    return statement.execute();
  }

  public boolean hasStatement() {
    return statement != null;
  }

  public void closeStatement() throws SQLException {
    if (rows != null) rows.close();
    if (statement != null) statement.close();
    rows = null;
    statement = null;
    parameters.clear();
  }

  public void close() throws SQLException {
    closeStatement();
    connection.close();
  }

  public boolean next() throws SQLException {
    // Gives false, not an exception, when no query has run since the last prepare.
    return rows != null && rows.next();
  }

  public int getColumnCount() throws SQLException {
    // Reads the current result set, so executeQuery must have run first.
    return rows.getMetaData().getColumnCount();
  }

  public String getColumnName(int index) throws SQLException {
    return rows.getMetaData().getColumnName(index + 1);
  }

  public String getString(int index) throws SQLException {
    // Callers count columns from 0 and JDBC from 1, so index 0 reads the first column.
    return rows.getString(index + 1);
  }
}
