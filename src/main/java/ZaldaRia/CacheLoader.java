/*
 * Saves the entries of a CacheStore to a SQLite database and loads them back, through SqliteHelper
 * and a DbCursor. A save drops and recreates the tables: the first entry goes to the meta table,
 * the remaining entries become rows of the data table or of a named table, and namespace
 * declarations go to a namespace table whose type column tells meta and item apart. A load reads
 * the meta table into the store's meta entry, reads the rows into new items and then attaches
 * namespaces. Multi-valued keys become numbered columns holding separator-joined values, and
 * database errors become a ConnectorException from rsb:cache.
 */
package ZaldaRia;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

class CacheLoader
{
  private static final String ERROR_SOURCE = "rsb:cache";
  private static final String META_TABLE = "meta";
  private static final String DATA_TABLE = "data";
  private static final String NAMESPACE_TABLE = "namespace";
  private static final String META_KEY = "meta";
  private static final String ITEM_TYPE = "item";
  private static final String TYPE_COLUMN = "type";
  private static final String PREFIX_COLUMN = "prefix";
  private static final String XNAMESPACE_COLUMN = "xnamespace";

  /**
   * Opens and closes its own connection; the cursor is closed in finally even after a failure.
   * Meta is read if the meta table exists, and a named table is preferred over the default data
   * table only when it exists.
   */
  public static void loadCache(CacheStore store, String connectionString, String tableName) throws ConnectorException {
    DbCursor dbc = null;
    try {
      dbc = SqliteHelper.open(connectionString);
      SqliteHelper.applyPragmas(dbc);

      if (SqliteHelper.tableExists(dbc, META_TABLE)) {
        readMeta(dbc, store);
      }

      if ((tableName != null) && (tableName.length() > 0) &&
        (SqliteHelper.tableExists(dbc, tableName))) {
        readRows(dbc, store, tableName);
      }
      else if (SqliteHelper.tableExists(dbc, DATA_TABLE)) {
        readRows(dbc, store, null);
      }
    }
    catch (SQLException ex) {
      throw new ConnectorException(ERROR_SOURCE, 
        "Cannot open the database connection.");
    }
    catch (ClassNotFoundException ex) {
      throw new ConnectorException(ERROR_SOURCE, 
        "Cannot find the sqlite jdbc driver");
    }
    finally {
      SqliteHelper.closeQuietly(dbc);
    }
  }

  public static void saveCache(CacheStore store, Vector entries, String connectionString, String tableName) throws ConnectorException
  {
    // Nothing is saved without a connection string or with no entries. In both branches entry 0 is
    // treated as metadata and data rows start at index 1.
    if ((connectionString == null) || (connectionString.length() <= 0) || (entries == null)) return;
    if (entries.size() < 1) return;

    DbCursor dbc = null;
    try
    {
      dbc = SqliteHelper.open(connectionString);
      SqliteHelper.applyPragmas(dbc);

      // With a table name only that table is replaced and entry 0 is not written at all, though it
      // is still skipped as a row; the meta and namespace tables are left as they were.
      if ((tableName != null) && (tableName.length() != 0)) {
        SqliteHelper.dropTable(dbc, tableName);
        writeRows(dbc, entries, tableName);
      }
      else {
        // Dropping all three tables first means a save fully replaces the previous cache.
        SqliteHelper.dropTable(dbc, META_TABLE);
        SqliteHelper.dropTable(dbc, DATA_TABLE);
        SqliteHelper.dropTable(dbc, NAMESPACE_TABLE);

        // the first entry holds the metadata, the rest are data rows
        CacheEntry persistentMeta = (CacheEntry)entries.elementAt(0);
        writeCacheEntry(dbc, persistentMeta);
        writeRows(dbc, entries, null);
      }
    }
    catch (SQLException ex) {
      throw new ConnectorException(ERROR_SOURCE, 
        "Cannot open the database connection.");
    }
    catch (ClassNotFoundException ex) {
      throw new ConnectorException(ERROR_SOURCE, 
        "Cannot find the sqlite jdbc driver");
    }
    finally {
      SqliteHelper.closeQuietly(dbc);
    }
  }

  private static void readNamespaces(DbCursor dbc, CacheEntry cacheEntry, String type)
    throws ConnectorException
  {
    try {
      // Only rows whose type column matches type are read, so meta and item namespaces share one
      // table.
      String statement = SqliteHelper.buildSelect(NAMESPACE_TABLE, "type= '" + type + "'");
      dbc.prepare(statement);
      dbc.executeQuery();
      while (dbc.next()) {
        int columncount = dbc.getColumnCount();
        String prefix = null;
        String xnamespace = null;
        // Columns are matched by name, so their order does not matter; a missing column leaves its
        // value null when the namespace is declared.
        for (int cols = 0; cols < columncount; ++cols) {
          if (dbc.getColumnName(cols).equals(PREFIX_COLUMN))
            prefix = dbc.getString(cols);
          else if (dbc.getColumnName(cols).equals(XNAMESPACE_COLUMN)) {
            xnamespace = dbc.getString(cols);
          }
        }
        cacheEntry.declareNamespace(prefix, xnamespace);
      }
    }
    catch (SQLException ex) {
      throw new ConnectorException(ERROR_SOURCE, 
        "Cannot open the database connection.");
    }
  }

  private static void readRows(DbCursor dbc, CacheStore store, String tableName)
    throws ConnectorException
  {
    try
    {
      // A null or empty table name falls back to the data table.
      String statement = SqliteHelper.buildSelect(((tableName == null) || (tableName.length() <= 0)) ? DATA_TABLE : tableName, null);

      boolean readNamespacesForItem = false;
      CacheEntry firstItem = null;

      dbc.prepare(statement);
      dbc.executeQuery();
      while (dbc.next())
      {
        CacheEntry ce = store.createItem();
        // Namespaces are declared only on the first item created, matching writeRows, which stores
        // only those of the first data row.
        if (!readNamespacesForItem) {
          firstItem = ce;
          readNamespacesForItem = true;
        }

        int columncount = dbc.getColumnCount();
        for (int cols = 0; cols < columncount; ++cols) {
          String val = dbc.getString(cols);
          // Null column values are skipped, so the item gets no key for them rather than an empty
          // value.
          if (val == null) continue; ce.setValue(dbc.getColumnName(cols), val);
        }

        store.addItem(ce);

        try {
          // Each item is added to the store before filtering; a failing filter is ignored and does
          // not stop the load.
          ce.applyFilter("*");
        }
        catch (ConnectorException ex)
        {
        }
      }
      // The namespaces are read after the rows: their query replaces the cursor's statement.
      if ((firstItem != null) && SqliteHelper.tableExists(dbc, NAMESPACE_TABLE)) {
        readNamespaces(dbc, firstItem, ITEM_TYPE);
      }
    }
    catch (SQLException ex) {
      throw new ConnectorException(ERROR_SOURCE, 
        "Cannot open the database connection.");
    }
  }

  private static void readMeta(DbCursor dbc, CacheStore store) throws ConnectorException
  {
    CacheEntry persistentMeta = store.getMeta();

    try
    {
      if (SqliteHelper.tableExists(dbc, NAMESPACE_TABLE)) {
        readNamespaces(dbc, persistentMeta, META_KEY);
      }

      String statement = SqliteHelper.buildSelect(META_TABLE, null);
      dbc.prepare(statement);
      dbc.executeQuery();
      // Only the first row of the meta table is used; an empty table leaves the meta entry
      // unchanged.
      int columncount = dbc.next() ? dbc.getColumnCount() : 0;
      for (int cols = 0; cols < columncount; ++cols) {
        String val = dbc.getString(cols);
        if (val == null) continue; persistentMeta.setValue(dbc.getColumnName(cols), val);
      }
    }
    catch (SQLException ex) {
      throw new ConnectorException(ERROR_SOURCE, 
        "Cannot open the database connection.");
    }
  }

  private static void writeNamespaces(DbCursor dbc, CacheEntry cacheEntry, String type) throws ConnectorException
  {
    // The namespace table has the three columns type, prefix and xnamespace and is created only if
    // missing, so item and meta namespaces written in one save go into the same table.
    Vector columns = getColumnNames();
    if ((columns == null) || (columns.size() <= 0)) {
      return;
    }

    try {
      if (!SqliteHelper.tableExists(dbc, NAMESPACE_TABLE))
        SqliteHelper.createTable(dbc, columns, NAMESPACE_TABLE);
      String statement = SqliteHelper.buildInsert(NAMESPACE_TABLE, columns);
      dbc.prepare(statement);
      HashMap namespaces = cacheEntry.getNamespaces();
      Enumeration keys = java.util.Collections.enumeration(namespaces.keySet());
      // One row per declared prefix; the binds follow the column order type, prefix, xnamespace of
      // the insert statement.
      while (keys.hasMoreElements()) {
        String prefix = (String)keys.nextElement();
        String namespace = (String)namespaces.get(prefix);
        dbc.bind(type);
        dbc.bind(prefix);
        dbc.bind(namespace);
        dbc.executeUpdate();
      }
    }
    catch (SQLException ex) {
      throw new ConnectorException(ERROR_SOURCE, 
        "Cannot open the database connection.");
    }
  }

  private static void writeRows(DbCursor dbc, Vector entries, String tableName) throws ConnectorException
  {
    String table;
    if ((tableName == null) || (tableName.length() == 0)) table = DATA_TABLE; else {
      table = tableName;
    }

    // With fewer than two entries there is only metadata, and no table is created.
    if ((entries == null) || (entries.size() < 2))
    {
      return;
    }

    // The column set comes from entry 1 alone. Later entries are bound against the same columns,
    // so a key present only in a later entry is not stored.
    CacheEntry ce = (CacheEntry)entries.elementAt(1);
    Vector columns = getKeys(ce);
    if ((columns == null) || (columns.size() <= 0))
    {
      return;
    }

    try {
      SqliteHelper.createTable(dbc, columns, table);
      // Namespaces are written only for the default data table, and only those declared on entry
      // 1.
      if ((tableName == null) || (tableName.length() == 0))
        writeNamespaces(dbc, ce, ITEM_TYPE);

      String statement = SqliteHelper.buildInsert(table, columns);

      dbc.prepare(statement);
      for (int rows = 1; rows < entries.size(); ++rows) {
        CacheEntry cur = (CacheEntry)entries.elementAt(rows);
        writeValues(dbc, cur, columns);
        dbc.executeUpdate();
      }
    }
    catch (SQLException ex)
    {
      throw new ConnectorException(ERROR_SOURCE, 
        "Cannot open the database connection.");
    }
  }

  private static void writeCacheEntry(DbCursor dbc, CacheEntry ce) throws ConnectorException
  {
    Vector keys = getKeys(ce);
    // An entry with no keys writes nothing, not even the cached date.
    if ((keys == null) || (keys.size() <= 0))
    {
      return;
    }

    // The save time is stamped as rsb:cached_date in GMT with US day and month names; the keys are
    // then listed again so the new key gets a column.
    SimpleDateFormat gmt = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
    ce.setValue("rsb:cached_date", gmt.format(new Date()));
    Vector columns = getKeys(ce);
    try
    {
      SqliteHelper.createTable(dbc, columns, META_TABLE);
      writeNamespaces(dbc, ce, META_KEY);
      String statement = SqliteHelper.buildInsert(META_TABLE, columns);
      dbc.prepare(statement);
      writeValues(dbc, ce, columns);
      dbc.executeUpdate();
    } catch (SQLException ex) {
      throw new ConnectorException(ERROR_SOURCE, 
        "Cannot open the database connection.");
    }
  }

  private static Vector getColumnNames() {
    Vector columns = new Vector();
    columns.add(0, TYPE_COLUMN);
    columns.add(1, PREFIX_COLUMN);
    columns.add(2, XNAMESPACE_COLUMN);
    return columns;
  }

  public static Vector getKeys(CacheEntry ce)
  {
    return listExpandedKeys(ce, true);
  }

  // a key with several values is replaced by key#1 .. key#n
  public static Vector listExpandedKeys(CacheEntry ce, boolean expand) {
    Vector keys = ce.getKeys(null);
    // With expand false the keys are returned as the entry lists them.
    for (int cols = 0; (cols < keys.size()) && (expand); ++cols) {
      try {
        String key = (String)keys.get(cols);
        int count = ce.getValueCount(key);

        // Expansion happens in place. For keys a,b where a has two values, a is removed, a#1 and
        // a#2 are inserted at positions 0 and 1, and the decrement plus the loop increment move
        // the index on to b. An error for a key leaves it unexpanded.
        if (count > 1) {
          keys.removeElementAt(cols);
          for (int idx = 1; idx <= count; ++cols) {
            keys.insertElementAt(key + "#" + idx, cols);
            ++idx;
          }
          --cols;
        }
      }
      catch (Exception ex) {
      }
    }
    return keys;
  }

  public static void writeValues(DbCursor dbc, CacheEntry ce, Vector columns)
    throws ConnectorException
  {
    writeValuesSeparated(dbc, ce, columns, ",");
  }

  public static void writeValuesSeparated(DbCursor dbc, CacheEntry ce, Vector columns, String sep) throws ConnectorException
  {
    for (int cols = 0; cols < columns.size(); ++cols) {
      String column = (String)columns.elementAt(cols);

      int count = ce.getValueCount(column);
      String value = "";
      // A single value is bound as it is. Several values are joined with sep in order 1..count, so
      // values x and y give x,y. One bind per column keeps the order of the insert statement.
      if (count <= 1) {
        value = ce.getValue(column);
      } else {
        for (int idx = 0; idx < count; ++idx) {
          int level = idx + 1;
          if (idx > 0) value = value + sep;
          String extra = ce.getValue(column, level);
          value = value + extra;
        }
      }

      dbc.bind(value);
    }
  }
}
