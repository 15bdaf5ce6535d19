/*
 * Keeps the facts of each column in eight parallel lists that share one index per column, filled
 * only through add while constructing. The ResultSetMetaData getters check the 1-based index with
 * at and then read those lists. The constructors build columns from field descriptors, from schema
 * rows picked by a table/column list, or from a parsed SELECT. When no schema row matches a
 * column, it falls back to a VARCHAR column of size 2000.
 */
package ZaldaRia;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The ResultSetMetaData of the driver's result sets: one entry per column, built from field descriptors or from the
 * schema rows of the queried tables (COLUMN_NAME/columnname, TYPE_NAME/datatype, COLUMN_SIZE, ...).
 */
public class ResultMetadata implements ResultSetMetaData {
  /**
   * Labels are display names (the alias when one is given) and names are source column names;
   * every list has one entry per column at the same position.
   */
  private final List<String> labels = new ArrayList<String>();
  private final List<String> names = new ArrayList<String>();
  private final List<String> tables = new ArrayList<String>();
  private final List<Integer> types = new ArrayList<Integer>();
  private final List<Integer> sizes = new ArrayList<Integer>();
  private final List<Integer> scales = new ArrayList<Integer>();
  private final List<Boolean> nullables = new ArrayList<Boolean>();
  private final List<Boolean> readOnlys = new ArrayList<Boolean>();

  public ResultMetadata(FieldDescriptor[] fields) {
    // A null array gives no columns; each descriptor becomes a nullable, read-only column with an
    // empty table name and scale 0.
    for (int i = 0; fields != null && i < fields.length; i++)
      add(fields[i].name, fields[i].name, "", fields[i].sqlType, fields[i].size, 0, true, true);
  }

  /** Columns of the given schema rows by table, in the order of columnInfo ({table, column, alias}); all when null. */
  public ResultMetadata(Hashtable<String, List<ResultRow>> subs, List<String[]> columnInfo, DbCommand cmd) {
    // With no column list, every schema row of every table is added in the Hashtable's key order,
    // which is not defined.
    if (columnInfo == null) {
      for (Enumeration<String> e = subs.keys(); e.hasMoreElements();) {
        String table = e.nextElement();
        for (ResultRow row : subs.get(table))
          add(row, table, null);
      }
      return;
    }
    for (String[] info : columnInfo) {
      ResultRow row = find(subs.get(info[0]), info[1]);
      // Example: {"Customer", "email", "mail"} with no matching row adds label "mail", name
      // "email", table "Customer", type VARCHAR, size 2000.
      if (row == null)
        add(info.length > 2 && info[2] != null && info[2].length() > 0 ? info[2] : info[1], info[1], info[0], Types.VARCHAR, 2000, 0, true, true);
      else
        add(row, info[0], info.length > 2 ? info[2] : null);
    }
  }

  /** Columns of a parsed SELECT, typed from the schema rows; '*' stands for every schema row. */
  public ResultMetadata(List<ResultRow> subs, DbCommand cmd, SelectStatement select) {
    // With no select or no listed columns, all schema rows are added, with an empty table name
    // when select is null.
    if (select == null || select.columns.size() == 0) {
      for (ResultRow row : subs)
        add(row, select != null ? select.tableName : "", null);
      return;
    }
    for (SelectColumn column : select.columns) {
      if ("*".equals(column.name)) {
        for (ResultRow row : subs)
          add(row, select.tableName, null);
        continue;
      }
      ResultRow row = find(subs, column.name);
      // A column's own table qualifier wins over the statement's table.
      String table = column.table != null ? column.table : select.tableName;
      if (row == null)
        add(column.alias != null && column.alias.length() > 0 ? column.alias : column.name, column.name, table,
            sqlTypeOf(column.dataType), 2000, 0, true, true);
      else
        add(row, table, column.alias);
    }
  }

  /**
   * A null list means no match; names are compared without case, reading COLUMN_NAME first and
   * columnname second.
   */
  private static ResultRow find(List<ResultRow> rows, String column) {
    if (rows == null)
      return null;
    for (ResultRow row : rows)
      if (column.equalsIgnoreCase(columnName(row)))
        return row;
    return null;
  }

  static String columnName(ResultRow row) {
    String name = row.getValue("COLUMN_NAME");
    return name != null ? name : row.getValue("columnname");
  }

  private void add(ResultRow row, String table, String alias) {
    String name = columnName(row);
    // Each fact is read from the upper-case field first and the alternate field second; an
    // explicit DATA_TYPE code beats a type name, and an unparsable code falls back to VARCHAR.
    String typeName = row.getValue("TYPE_NAME") != null ? row.getValue("TYPE_NAME") : row.getValue("datatype");
    int type = row.getValue("DATA_TYPE") != null ? parseInt(row.getValue("DATA_TYPE"), Types.VARCHAR) : sqlTypeOf(typeName);
    String size = row.getValue("COLUMN_SIZE") != null ? row.getValue("COLUMN_SIZE") : row.getValue("columnsize");
    // A column is nullable unless IS_NULLABLE is NO or isnullable is false, and read-only unless
    // IsReadOnly is false; a row without these fields gives a nullable, read-only column.
    // COLUMN_SIZE "50" gives 50, and a missing size gives 2000.
    add(alias != null && alias.length() > 0 ? alias : name, name, table, type, parseInt(size, 2000),
        parseInt(row.getValue("NumericScale"), 0),
        !"NO".equalsIgnoreCase(row.getValue("IS_NULLABLE")) && !"false".equalsIgnoreCase(row.getValue("isnullable")),
        !"false".equalsIgnoreCase(row.getValue("IsReadOnly")));
  }

  private void add(String label, String name, String table, int type, int size, int scale, boolean nullable, boolean readOnly) {
    labels.add(label);
    names.add(name);
    // A null table becomes "", so getTableName never returns null.
    tables.add(table == null ? "" : table);
    types.add(type);
    sizes.add(size);
    scales.add(scale);
    nullables.add(nullable);
    readOnlys.add(readOnly);
  }

  private static int parseInt(String s, int dflt) {
    try {
      // Surrounding spaces are trimmed, so " 12 " gives 12, while null or non-numeric text such as
      // "abc" yields the default.
      return s == null ? dflt : Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return dflt;
    }
  }

  /** The java.sql.Types code of a NetSuite/ADO type name. */
  static int sqlTypeOf(String typeName) {
    // Matching ignores case and partly goes by prefix: "integer" and "int64" give INTEGER,
    // "decimal(10,2)" gives DECIMAL and "boolean" gives BOOLEAN; null or anything unknown gives
    // VARCHAR.
    if (typeName == null)
      return Types.VARCHAR;
    String t = typeName.toLowerCase();
    if (t.startsWith("int") || t.equals("short")) return Types.INTEGER;
    if (t.equals("long") || t.equals("bigint")) return Types.BIGINT;
    if (t.equals("double") || t.equals("float") || t.equals("real")) return Types.DOUBLE;
    if (t.startsWith("decimal") || t.equals("numeric") || t.equals("money")) return Types.DECIMAL;
    if (t.startsWith("bool") || t.equals("bit")) return Types.BOOLEAN;
    if (t.equals("datetime") || t.equals("timestamp")) return Types.TIMESTAMP;
    if (t.equals("date")) return Types.DATE;
    if (t.equals("time")) return Types.TIME;
    return Types.VARCHAR;
  }

  /**
   * Names each code that sqlTypeOf can return; any other code is named VARCHAR.
   */
  static String typeNameOf(int sqlType) {
    switch (sqlType) {
      case Types.INTEGER: return "INTEGER";
      case Types.BIGINT: return "BIGINT";
      case Types.DOUBLE: return "DOUBLE";
      case Types.DECIMAL: return "DECIMAL";
      case Types.BOOLEAN: return "BOOLEAN";
      case Types.TIMESTAMP: return "TIMESTAMP";
      case Types.DATE: return "DATE";
      case Types.TIME: return "TIME";
      default: return "VARCHAR";
    }
  }

  private int at(int column) throws SQLException {
    // Turns a 1-based JDBC index into a list index and rejects 0 or anything past the last column;
    // getters with fixed answers still call it so that a bad index fails the same way.
    if (column < 1 || column > labels.size())
      throw new JdbcException("Column index out of range: " + column + ".");
    return column - 1;
  }

  /** The 1-based index of the column with this label or name, or 0. */
  int indexOf(String label) {
    // Labels are searched before names, so an alias hides a different column with that source
    // name.
    for (int i = 0; i < labels.size(); i++)
      if (labels.get(i).equalsIgnoreCase(label))
        return i + 1;
    for (int i = 0; i < names.size(); i++)
      if (names.get(i).equalsIgnoreCase(label))
        return i + 1;
    return 0;
  }

  public int getColumnCount() { return labels.size(); }
  public boolean isAutoIncrement(int column) throws SQLException { at(column); return false; }
  /**
   * Only text columns report case sensitivity.
   */
  public boolean isCaseSensitive(int column) throws SQLException { return types.get(at(column)) == Types.VARCHAR; }
  public boolean isSearchable(int column) throws SQLException { at(column); return true; }
  public boolean isCurrency(int column) throws SQLException { at(column); return false; }
  public int isNullable(int column) throws SQLException { return nullables.get(at(column)) ? columnNullable : columnNoNulls; }
  public boolean isSigned(int column) throws SQLException {
    int t = types.get(at(column));
    return t == Types.INTEGER || t == Types.BIGINT || t == Types.DOUBLE || t == Types.DECIMAL;
  }
  public int getColumnDisplaySize(int column) throws SQLException { return sizes.get(at(column)); }
  public String getColumnLabel(int column) throws SQLException { return labels.get(at(column)); }
  public String getColumnName(int column) throws SQLException { return names.get(at(column)); }
  public String getSchemaName(int column) throws SQLException { at(column); return ""; }
  /**
   * Precision reuses the stored size, the same value as the display size.
   */
  public int getPrecision(int column) throws SQLException { return sizes.get(at(column)); }
  public int getScale(int column) throws SQLException { return scales.get(at(column)); }
  public String getTableName(int column) throws SQLException { return tables.get(at(column)); }
  public String getCatalogName(int column) throws SQLException { at(column); return "NetSuite"; }
  public int getColumnType(int column) throws SQLException { return types.get(at(column)); }
  public String getColumnTypeName(int column) throws SQLException { return typeNameOf(types.get(at(column))); }
  public boolean isReadOnly(int column) throws SQLException { return readOnlys.get(at(column)); }
  public boolean isWritable(int column) throws SQLException { return !isReadOnly(column); }
  /**
   * Always false, for any index and without the range check.
   */
  public boolean isDefinitelyWritable(int column) throws SQLException { return false; }
  public String getColumnClassName(int column) throws SQLException {
    switch (types.get(at(column))) {
      case Types.INTEGER: return "java.lang.Integer";
      case Types.BIGINT: return "java.lang.Long";
      case Types.DOUBLE: return "java.lang.Double";
      case Types.DECIMAL: return "java.math.BigDecimal";
      case Types.BOOLEAN: return "java.lang.Boolean";
      // DATE columns also map to Timestamp.
      case Types.TIMESTAMP: case Types.DATE: return "java.sql.Timestamp";
      case Types.TIME: return "java.sql.Time";
      default: return "java.lang.String";
    }
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Only this object itself can be unwrapped.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new JdbcException("Not a wrapper for " + iface.getName() + ".");
  }

  public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
