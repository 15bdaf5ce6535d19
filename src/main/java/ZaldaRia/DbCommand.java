package ZaldaRia;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The command object of a connection: the settings parsed from its connection string (Name=Value;...), and the
 * running of a statement by the NetSuite operation that ConnectorConfig.COMMAND_CLASSES registers for it.
 */
public class DbCommand {
  static final String OPERATION_PREFIX = "RSSBUS.NETSUITEADOOPS.";
  static final String[] SECRET_SETTINGS = { "password", "rtk", "proxypassword", "firewallpassword" };

  // normalized name (lower case, no spaces) -> value, in the order given
  private final LinkedHashMap<String, String> settings = new LinkedHashMap<String, String>();
  private List<CommandParameter> parameters = new ArrayList<CommandParameter>();
  private boolean open;
  /** The input that hands an open connection's id to the operations and scripts it runs. */
  public static final String CONNECTION_KEY = "_connectionid";
  // the open connections' commands, by connection id
  private static final Map<String, DbCommand> OPEN_COMMANDS = new java.util.concurrent.ConcurrentHashMap<String, DbCommand>();
  private String connectionId = java.util.UUID.randomUUID().toString();
  // cached rows by lower-case name (a table's rows, sys_columns_<table>), and QueryCache's results by statement
  private final Map<String, List<ResultRow>> cache = new java.util.concurrent.ConcurrentHashMap<String, List<ResultRow>>();
  private final Map<String, Object[]> queryCache = new java.util.concurrent.ConcurrentHashMap<String, Object[]>();

  public DbCommand() {
  }

  /** Parses a connection string; unknown properties and a missing User are errors. */
  public DbCommand(String connectionString) throws SQLException {
    this(connectionString, null);
  }

  public DbCommand(String connectionString, Properties info) throws SQLException {
    Map<String, String> known = knownProperties();
    for (String[] pair : split(connectionString))
      set(known, pair[0], pair[1]);
    if (info != null)
      for (String name : info.stringPropertyNames())
        set(known, name, info.getProperty(name));
    if (getSetting("Other") != null)
      for (String[] pair : split(getSetting("Other")))
        settings.put(normalize(pair[0]), pair[1]);
    for (ResultRow row : ((ResultTable) ConnectionPropertyMetadata.getConnectionProperties()).rows)
      if (!StringUtils.isNullOrEmpty(row.getValue("DEFAULT")) && !settings.containsKey(normalize(row.getValue("NAME"))))
        settings.put(normalize(row.getValue("NAME")), row.getValue("DEFAULT"));
    if (StringUtils.isNullOrEmpty(getSetting("User")))
      throw new JdbcException("The connection property User is required.");
  }

  private void set(Map<String, String> known, String name, String value) throws SQLException {
    if (!known.containsKey(normalize(name)))
      throw new JdbcException("Unknown connection property: " + name + ".");
    settings.put(normalize(name), value);
  }

  static String normalize(String name) {
    return name.replace(" ", "").trim().toLowerCase();
  }

  /** The connection properties of ConnectionPropertyMetadata, by display name. */
  public static List<String> propertyNames() throws SQLException {
    return new ArrayList<String>(knownProperties().values());
  }

  /** The names of ConnectionPropertyMetadata's properties, normalized, with their display names. */
  static Map<String, String> knownProperties() throws SQLException {
    Map<String, String> known = new LinkedHashMap<String, String>();
    for (ResultRow row : ((ResultTable) ConnectionPropertyMetadata.getConnectionProperties()).rows)
      known.put(normalize(row.getValue("NAME")), row.getValue("NAME"));
    return known;
  }

  /** The Name=Value pairs of a connection string; values may be quoted with ' or ". */
  static List<String[]> split(String connectionString) throws SQLException {
    List<String[]> pairs = new ArrayList<String[]>();
    String s = connectionString == null ? "" : connectionString;
    int i = 0;
    while (i < s.length()) {
      int eq = s.indexOf('=', i);
      int semi = s.indexOf(';', i);
      if (semi == i || s.substring(i, semi < 0 ? s.length() : semi).trim().length() == 0) {
        i = semi < 0 ? s.length() : semi + 1;
        continue;
      }
      if (eq < 0 || (semi >= 0 && semi < eq))
        throw new JdbcException("Invalid connection string near [" + s.substring(i, semi < 0 ? s.length() : semi).trim() + "]: expected Name=Value.");
      String name = s.substring(i, eq).trim();
      int j = eq + 1;
      while (j < s.length() && s.charAt(j) == ' ')
        j++;
      String value;
      if (j < s.length() && (s.charAt(j) == '\'' || s.charAt(j) == '"')) {
        int close = s.indexOf(s.charAt(j), j + 1);
        if (close < 0)
          throw new JdbcException("Invalid connection string: the value of " + name + " is not closed.");
        value = s.substring(j + 1, close);
        semi = s.indexOf(';', close);
      } else {
        value = s.substring(j, semi < 0 ? s.length() : semi).trim();
      }
      pairs.add(new String[] { name, value });
      i = semi < 0 ? s.length() : semi + 1;
    }
    return pairs;
  }

  public String getSetting(String name) {
    return settings.get(normalize(name));
  }

  public void setSetting(String name, String value) {
    settings.put(normalize(name), value);
  }

  /** The settings as a connection string; passwords and the runtime key are left out unless asked for. */
  public String getConnectionInfo(boolean withSecrets) {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : settings.entrySet()) {
      if (!withSecrets && java.util.Arrays.asList(SECRET_SETTINGS).contains(e.getKey()))
        continue;
      sb.append(e.getKey()).append('=').append(e.getValue()).append(';');
    }
    return sb.toString();
  }

  public String getConnection(boolean withSecrets) {
    return getConnectionInfo(withSecrets);
  }

  public void open() {
    open = true;
    OPEN_COMMANDS.putIfAbsent(connectionId, this);
  }

  public String getConnectionId() {
    return connectionId;
  }

  /** Takes the settings of the open connection with this id. */
  public void setConnectionId(String id) throws SQLException {
    DbCommand source = OPEN_COMMANDS.get(id);
    if (source == null)
      throw new JdbcException("No open connection has the id " + id + ".");
    settings.clear();
    settings.putAll(source.settings);
    connectionId = id;
  }

  public void initialize() {
    open();
  }

  public boolean isOpen() {
    return open;
  }

  public void close() {
    open = false;
    OPEN_COMMANDS.remove(connectionId, this);
  }

  public void dispose() {
    close();
  }

  /** Opens the command to run statements (the script operations' name for open). */
  public void execute() {
    open();
  }

  /** The tables of the account, one row each (tablename, ...), as LISTTABLES gives them. */
  public List<ResultRow> getRows() throws SQLException {
    return runOperation("LISTTABLES", new ResultRow());
  }

  /** The columns of a table, one row each (columnname, datatype, ...), as LISTCOLUMNS gives them. */
  public List<ResultRow> listColumns(String table) throws SQLException {
    ResultRow inputs = new ResultRow();
    inputs.setValue("tablename", table);
    return runOperation("LISTCOLUMNS", inputs);
  }

  /**
   * A table's columns in the ADO.NET GetSchema("Columns") shape (COLUMN_NAME, TYPE_NAME, ORDINAL_POSITION, ISKEY,
   * IS_NULLABLE, IsReadOnly, IsHidden, ...): the script schema keeps NetSuite's type names, the ADO.NET schema gives
   * SQL type names; hidden columns and ConnectorConfig's pseudo columns are included when asked for.
   */
  public List<ResultRow> getColumns(String table, SchemaKind.kind kind, boolean includeHidden, boolean includePseudo) throws SQLException {
    List<ResultRow> columns = new ArrayList<ResultRow>();
    for (ResultRow c : listColumns(table)) {
      if (includeHidden || !"true".equalsIgnoreCase(c.getValue("ishidden")))
        columns.add(schemaRow(table, kind, c.getValue("columnname"), c.getValue("datatype"), c.getValue("columnsize"),
            c.getValue("iskey"), c.getValue("isnullable"), c.getValue("isreadonly"), c.getValue("ishidden"), c.getValue("description"), columns.size() + 1));
    }
    if (includePseudo)
      columns.addAll(getPseudoColumns(table, kind, columns.size()));
    return columns;
  }

  /** ConnectorConfig's pseudo columns (inputs a query may give in its WHERE), in the ADO.NET columns shape. */
  public List<ResultRow> getPseudoColumns(String table) throws SQLException {
    return getPseudoColumns(table, SchemaKind.kind.ADO_NET_SCHEMA, 0);
  }

  private List<ResultRow> getPseudoColumns(String table, SchemaKind.kind kind, int ordinal) throws SQLException {
    List<ResultRow> columns = new ArrayList<ResultRow>();
    for (String setting : ConnectorConfig.CONFIG)
      if (setting.startsWith("PseudoColumns="))
        for (String name : StringUtils.split(setting.substring("PseudoColumns=".length()), ","))
          columns.add(schemaRow(table, kind, name, "string", "2000", "false", "true", "false", "false", "", ++ordinal));
    return columns;
  }

  private static ResultRow schemaRow(String table, SchemaKind.kind kind, String name, String type, String size, String key,
      String nullable, String readOnly, String hidden, String description, int ordinal) {
    ResultRow row = new ResultRow();
    int sqlType = ResultMetadata.sqlTypeOf(type);
    row.setValue("TABLE_NAME", table);
    row.setValue("COLUMN_NAME", name);
    row.setValue("TYPE_NAME", kind == SchemaKind.kind.ADO_NET_SCHEMA ? ResultMetadata.typeNameOf(sqlType) : type);
    row.setValue("type", type);
    row.setValue("ORDINAL_POSITION", String.valueOf(ordinal));
    row.setValue("ISKEY", String.valueOf("true".equalsIgnoreCase(key)));
    row.setValue("COLUMN_SIZE", StringUtils.isNullOrEmpty(size) ? "2000" : size);
    row.setValue("IS_NULLABLE", "false".equalsIgnoreCase(nullable) ? "NO" : "YES");
    row.setValue("IsReadOnly", String.valueOf("true".equalsIgnoreCase(readOnly)));
    row.setValue("IsHidden", String.valueOf("true".equalsIgnoreCase(hidden)));
    row.setValue("REMARKS", description);
    row.setValue("NumericScale", "0");
    row.setValue("NumericPrecision", sqlType == java.sql.Types.INTEGER ? "10" : sqlType == java.sql.Types.DOUBLE ? "15" : "0");
    row.setValue("info:required", String.valueOf("false".equalsIgnoreCase(nullable)));
    return row;
  }

  /** Keeps a SELECT's result for QueryCache seconds: its rows and its columns (COLUMN_NAME, COLUMN_SIZE, DATA_TYPE). */
  private JdbcResultSet keep(String key, JdbcResultSet result) throws SQLException {
    int seconds = StringUtils.toInt(getSetting("QueryCache"), 0);
    if (seconds > 0) {
      ResultCache kept = new ResultCache();
      kept.rows.addAll(result.rows);
      List<ResultRow> schema = new ArrayList<ResultRow>();
      for (int i = 1; i <= result.metadata.getColumnCount(); i++) {
        ResultRow column = new ResultRow();
        column.setValue("COLUMN_NAME", result.metadata.getColumnLabel(i));
        column.setValue("COLUMN_SIZE", String.valueOf(result.metadata.getColumnDisplaySize(i)));
        column.setValue("DATA_TYPE", String.valueOf(result.metadata.getColumnType(i)));
        schema.add(column);
      }
      queryCache.put(key, new Object[] { System.currentTimeMillis() + seconds * 1000L, kept, schema });
    }
    return result;
  }

  boolean isOn(String setting) {
    return "true".equalsIgnoreCase(getSetting(setting));
  }

  /** The cache database: CacheConnection, a JDBC URL whose driver class CacheDriver names, else the SQLite file (or cache.db in the folder) CacheLocation names. */
  private String cacheDatabase() throws ConnectorException {
    if (StringUtils.isNullOrEmpty(getSetting("CacheConnection")))
      return StringUtils.isNullOrEmpty(getSetting("CacheLocation")) ? null : getSetting("CacheLocation");
    try {
      if (!StringUtils.isNullOrEmpty(getSetting("CacheDriver")))
        Class.forName(getSetting("CacheDriver"));
    } catch (ClassNotFoundException e) {
      throw new ConnectorException("rsb:cache", "Cannot find the cache driver " + getSetting("CacheDriver") + ".");
    }
    return getSetting("CacheConnection");
  }

  /** The rows cached under a name: from memory, else from the cache database's table of that name. */
  List<ResultRow> cached(String name) throws ConnectorException {
    name = name.replaceAll("\\W", "_").toLowerCase();
    List<ResultRow> rows = cache.get(name);
    if (rows == null && cacheDatabase() != null) {
      CacheStore store = new CacheStore();
      CacheLoader.loadCache(store, cacheDatabase(), name);
      rows = new ArrayList<ResultRow>();
      for (CacheEntry item : store.items)
        rows.add(new ResultRow(item));
      if (!rows.isEmpty())
        cache.put(name, rows);
    }
    return rows == null ? new ArrayList<ResultRow>() : rows;
  }

  /** Caches rows under a name: in memory, and in the cache database's table of that name (a column for each name the rows have). */
  void cache(String name, List<ResultRow> rows) throws SQLException {
    name = name.replaceAll("\\W", "_").toLowerCase();
    cache.put(name, rows);
    CacheEntry columns = new CacheEntry();
    for (ResultRow row : rows)
      for (String column : row.getNames())
        if (columns.getValueCount(column) == 0)
          columns.set(column, column);
    java.util.Vector<CacheEntry> entries = new java.util.Vector<CacheEntry>();
    entries.add(new CacheEntry());
    for (ResultRow row : rows) {
      CacheEntry entry = new CacheEntry();
      for (String column : columns.getNames())
        entry.set(column, row.getValue(column));
      entries.add(entry);
    }
    try {
      CacheLoader.saveCache(null, entries, cacheDatabase(), name);
    } catch (ConnectorException e) {
      throw new JdbcException(e.getMessage());
    }
  }

  /**
   * Runs an operation. Under CacheMetadata, AutoCache or Offline a table's columns (ListColumnsCommand) and the table
   * list (NetSuiteTableLister with no tablename) are read once and then come from the cache; Offline never asks NetSuite for them.
   */
  static void run(CommandInfo op, OperationContext context) throws ConnectorException {
    Object data = context.store.getEntry("_connection").getData();
    DbCommand command = data instanceof DbCommand ? (DbCommand) data : null;
    boolean tables = op instanceof NetSuiteTableLister && StringUtils.isNullOrEmpty(context.getValue("tablename"));
    if (!(op instanceof ListColumnsCommand || tables) || command == null || !(command.isOn("CacheMetadata") || command.isOn("AutoCache") || command.isOn("Offline"))) {
      op.execute(context);
      return;
    }
    String name = tables ? "sys_tables" : "sys_columns_" + context.getValue("tablename") + (StringUtils.isNullOrEmpty(context.getValue("columnname")) ? "" : "_" + context.getValue("columnname"));
    List<ResultRow> rows = command.cached(name);
    if (rows.isEmpty()) {
      if (command.isOn("Offline"))
        throw new ConnectorException("rsb:cache", (tables ? "The tables" : "The columns of " + context.getValue("tablename")) + " are not in the cache.");
      RowListener listener = context.listener;
      final List<ResultRow> read = new ArrayList<ResultRow>();
      context.listener = new RowListener() {
        public void addRecord(ResultRow row) {
          read.add(row);
        }
      };
      try {
        op.execute(context);
      } finally {
        context.listener = listener;
      }
      try {
        command.cache(name, rows = read);
      } catch (SQLException e) {
        throw new ConnectorException("rsb:cache", e.getMessage());
      }
    }
    for (ResultRow row : rows) {
      CacheEntry copy = new CacheEntry();
      copy.addAll(row.entry);
      if (context.listener != null)
        context.listener.addRecord(new CacheEntryRow(copy));
    }
  }

  /** Logs in and lists the tables: fails with NetSuite's error when the settings do not connect. */
  public void testConnection() throws Exception {
    getRows();
  }

  /** The named values bound to the statement being run. */
  public List<CommandParameter> getParameters() {
    return parameters;
  }

  /** The first keyword of a statement, upper case; "{call x}" gives CALL. */
  public static String verbOf(String sql) {
    String s = sql == null ? "" : sql.trim();
    if (s.startsWith("{"))
      s = s.substring(1).trim();
    int end = 0;
    while (end < s.length() && Character.isLetter(s.charAt(end)))
      end++;
    return s.substring(0, end).toUpperCase();
  }

  /**
   * Runs a statement. SELECTs of the driver's system tables are answered here, those of a table with an rsb schema
   * file in Location run its script; EXEC/CALL of a procedure and SELECT/INSERT/UPDATE/DELETE/GETDELETED run the
   * operation registered for them. A SELECT's functions, ORDER BY, COUNT and LIMIT are then done on the rows.
   */
  public JdbcResultSet executeSql(String sql, List<CommandParameter> params, int maxRows) throws SQLException {
    this.parameters = params;
    SqlStatement parsed = parse(sql);
    SelectStatement statement = parsed.statement;
    ResultRow inputs = new ResultRow();
    inputs.setValue("query", sql);
    for (CommandParameter p : params) {
      inputs.setValue("param:" + p.name, p.value == null ? null : p.value.toString());
      if (!Character.isDigit(p.name.charAt(0)))
        inputs.setValue(p.name, p.value == null ? null : p.value.toString());
    }
    String operation = parsed.kind;
    if (operation.equals("SELECT")) {
      SelectQuery select = parsed.getSelect();
      String table = select.tableName;
      if (table.equalsIgnoreCase("sys_connection_props"))
        return limit(selectRows(select, ((ResultTable) ConnectionPropertyMetadata.getConnectionProperties()).rows, null, params, true), maxRows);
      inputs.setValue("table", table);
      File schema = SchemaScript.find(getSetting("Location"), table);
      if (schema != null) {
        setKeys(inputs, select.where, params); // the script's inputs (e.g. rows@next) are given as col = value
        Map<String, Integer> columns = new LinkedHashMap<String, Integer>();
        return limit(selectRows(select, readPages(null, schema, inputs, null, columns), columns, params, true), maxRows);
      }
      String key = inputs + " maxrows=" + maxRows;
      Object[] hit = queryCache.get(key);
      if (hit != null && System.currentTimeMillis() < (Long) hit[0])
        return JdbcFactory.createCacheResultSet((ResultCache) hit[1], describe((List<ResultRow>) hit[2]));
      // NetSuite takes the limit, but not the order or DISTINCT: such a SELECT is limited after its rows are sorted
      CacheStore store = newStore();
      if (!select.orderBy.isEmpty() || select.distinct)
        store.getEntry("_query").set("limit", "");
      else if (maxRows > 0)
        inputs.setValue("maxrows", String.valueOf(maxRows));
      boolean offline = isOn("Offline");
      List<ResultRow> rows;
      try {
        rows = offline ? cached(table) : readPages("SELECT", null, inputs, store, null);
        if (isOn("AutoCache") && !offline) { // the rows replace the cached ones of the same key, the others stay; the table list is kept too
          List<String> keys = keyColumns(table);
          java.util.Set<String> read = new java.util.HashSet<String>();
          for (ResultRow row : rows)
            read.add(keyOf(row, keys));
          List<ResultRow> kept = new ArrayList<ResultRow>();
          for (ResultRow row : cached(table))
            if (!read.contains(keyOf(row, keys)))
              kept.add(row);
          kept.addAll(rows);
          cache(table, kept);
          getRows();
        }
      } catch (ConnectorException e) {
        throw new JdbcException(e.getMessage());
      }
      Map<String, Integer> columns = new LinkedHashMap<String, Integer>();
      addColumns(select, rows, columns);
      // the operation marks its rows (filter@client) when its search did not take the whole WHERE
      boolean clientFilter = offline;
      for (ResultRow row : rows)
        clientFilter |= "true".equalsIgnoreCase(row.getValue("filter@client"));
      return keep(key, limit(selectRows(select, rows, columns, params, clientFilter), maxRows));
    }
    if (operation.equals("EXEC")) {
      operation = procedureOf((ExecStatement) statement, inputs, params);
    } else {
      inputs.setValue("table", statement.tableName);
      if (statement instanceof InsertStatement)
        setValues(inputs, statement.columns, ((InsertStatement) statement).values, params);
      else if (statement instanceof UpdateStatement)
        setValues(inputs, statement.columns, ((UpdateStatement) statement).values, params);
      // under Readonly every UPDATE/DELETE goes on to the check below, whatever its WHERE
      List<String> keys = statement.where != null && !isOn("Readonly") && (operation.equals("UPDATE") || operation.equals("DELETE")) ? keyColumns(statement.tableName) : null;
      if (keys != null && !keysOnly(statement.where, keys))
        return limit(describe(runOperation(operation, inputs, selectKeys(statement, inputs, keys, params))), maxRows);
      setKeys(inputs, statement.where, params);
    }
    if ("true".equalsIgnoreCase(getSetting("Readonly")) && (operation.matches("INSERT|UPDATE|DELETE")
        || operation.equals("EXECUTEOPERATION") && String.valueOf(inputs.getValue("operation")).matches("(?i)(async)?(add|update|upsert|delete|attach|detach).*")))
      throw new JdbcException("The connection is read-only: " + operation + " is not allowed.");
    return limit(describe(readPages(operation, null, inputs, queryStore(parsed, params), null)), maxRows);
  }

  /** The rows of the operation, or of the schema file's script, over every page: a row that has more after it names the next page (rows@next). */
  private List<ResultRow> readPages(String operation, File schema, ResultRow inputs, CacheStore store, Map<String, Integer> columns) throws SQLException {
    List<ResultRow> rows = new ArrayList<ResultRow>();
    String next = null;
    do {
      if (next != null)
        inputs.setValue("rows@next", next);
      List<ResultRow> page = schema != null ? runScript(schema, inputs, columns) : runOperation(operation, inputs, store);
      rows.addAll(page);
      next = page.isEmpty() ? null : page.get(page.size() - 1).getValue("rows@next");
    } while (!StringUtils.isNullOrEmpty(next) && !next.equals(inputs.getValue("rows@next")));
    return rows;
  }

  /** A store for the statement's operation; for GETDELETED its _query holds the date range of the WHERE, as GetDeletedCommand reads it. */
  CacheStore queryStore(SqlStatement parsed, List<CommandParameter> params) throws SQLException {
    CacheStore store = newStore();
    if (parsed.kind.equals("GETDELETED") && parsed.statement.where != null) {
      SearchContext sc = new SearchContext();
      sc.query.deletedQuery = parsed.statement;
      sc.namedValues.addAll(params);
      NetsuiteSearchTranslator translator = new NetsuiteSearchTranslator();
      try {
        store.getEntry("_query").set(NetsuiteSearchTranslator.GET_DELETED_START_PROPERTY, translator.getProperty(NetsuiteSearchTranslator.GET_DELETED_START_PROPERTY, sc));
        store.getEntry("_query").set(NetsuiteSearchTranslator.GET_DELETED_END_PROPERTY, translator.getProperty(NetsuiteSearchTranslator.GET_DELETED_END_PROPERTY, sc));
      } catch (ConnectorException e) {
        throw new JdbcException(e.getMessage());
      }
    }
    return store;
  }

  /** The result set cut to its first maxRows rows (all when maxRows is 0). */
  private static JdbcResultSet limit(JdbcResultSet rs, int maxRows) {
    if (maxRows > 0 && rs.rows != null && rs.rows.size() > maxRows)
      rs.rows = new ArrayList<ResultRow>(rs.rows.subList(0, maxRows));
    return rs;
  }

  /** The parsed statement; a syntax error is the parser's message with its position. */
  static SqlStatement parse(String sql) throws SQLException {
    try {
      return SqlStatement.parse(sql);
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw new JdbcException(e.getMessage());
    }
  }

  /** The parsed SELECT; a syntax error is the parser's message. */
  static SelectQuery parseSelect(String sql) throws SQLException {
    SelectQuery select = parse(sql).getSelect();
    if (select == null)
      throw new JdbcException("Expected a SELECT statement: " + sql);
    return select;
  }

  /** The procedure of EXEC name [@]p=v, ... or {call name(p=v, ...)}; its arguments become inputs. */
  static String procedureOf(String sql, ResultRow inputs) throws SQLException {
    SqlStatement parsed = parse(sql);
    if (!parsed.kind.equals("EXEC"))
      throw new JdbcException("Invalid procedure call: " + sql);
    return procedureOf((ExecStatement) parsed.statement, inputs, new ArrayList<CommandParameter>());
  }

  /** The procedure name, upper case; named arguments become inputs, positional ones the procedure's inputs in order (else 1, 2...). */
  static String procedureOf(ExecStatement exec, ResultRow inputs, List<CommandParameter> params) throws SQLException {
    List<String> positions = DatabaseMetaDataImpl.procedureInputs(exec.procedureName);
    for (int i = 0; i < exec.paramValues.size(); i++) {
      String name = exec.paramNames.get(i) != null || i >= positions.size() ? exec.paramNames.get(i) : positions.get(i);
      inputs.setValue(name != null ? name : String.valueOf(i + 1), valueOf(exec.paramValues.get(i), params));
    }
    return exec.procedureName.toUpperCase();
  }

  /** A literal's value, or a parameter's (@1, @name) bound value; NULL gives null. */
  static String valueOf(Token token, List<CommandParameter> params) throws SQLException {
    if (token.isParameter() || (token.type == TokenType.Identifier && token.value.startsWith("@"))) {
      String name = token.value.startsWith("@") ? token.value.substring(1) : token.value;
      for (CommandParameter p : params)
        if ((p.name.startsWith("@") ? p.name.substring(1) : p.name).equalsIgnoreCase(name))
          return p.value == null ? null : p.value.toString();
      throw new JdbcException("No value was given for the parameter " + token.value + ".");
    }
    return token.type == TokenType.Identifier && !token.quoted && token.equals("NULL") ? null : token.value;
  }

  /** The INSERT/UPDATE columns' values as inputs, by column name: the row the write operations read. */
  static void setValues(ResultRow inputs, List<SelectColumn> columns, List<Token> values, List<CommandParameter> params) throws SQLException {
    for (int i = 0; i < columns.size() && i < values.size(); i++)
      inputs.setValue(columns.get(i).name, valueOf(values.get(i), params));
  }

  /** The WHERE's col = value conditions (internalid, listid, valueid ...) as inputs: the record UPDATE and DELETE address. */
  static void setKeys(ResultRow inputs, Criteria where, List<CommandParameter> params) throws SQLException {
    if (where instanceof LogicalExpression && ((LogicalExpression) where).operator == LogicOperator.And) {
      setKeys(inputs, ((LogicalExpression) where).left, params);
      setKeys(inputs, ((LogicalExpression) where).right, params);
    } else if (where instanceof Condition) {
      Condition c = (Condition) where;
      if (c.operator.equals("=") && c.leftFunction == null && c.rightFunction == null && c.left.type == TokenType.Identifier
          && !(c.value instanceof TokenList) && inputs.getValue(c.left.value) == null)
        inputs.setValue(c.left.value, valueOf(c.value, params));
    }
  }

  /** The table's key columns (InternalId, ListId ...), as LISTCOLUMNS gives them. */
  List<String> keyColumns(String table) throws SQLException {
    List<String> keys = new ArrayList<String>();
    for (ResultRow column : listColumns(table))
      if ("true".equalsIgnoreCase(column.getValue("iskey")))
        keys.add(column.getValue("columnname"));
    return keys;
  }

  /** A row's key: its values of the keys (InternalId when the table gives none). */
  static String keyOf(ResultRow row, List<String> keys) {
    StringBuilder key = new StringBuilder();
    for (String k : keys.isEmpty() ? java.util.Collections.singletonList("InternalId") : keys)
      key.append(row.getValue(k)).append('\u0000');
    return key.toString();
  }

  /** Whether the criteria are only key = value conditions joined by AND. */
  static boolean keysOnly(Criteria where, List<String> keys) {
    if (where instanceof LogicalExpression && ((LogicalExpression) where).operator == LogicOperator.And)
      return keysOnly(((LogicalExpression) where).left, keys) && keysOnly(((LogicalExpression) where).right, keys);
    if (!(where instanceof Condition))
      return false;
    Condition c = (Condition) where;
    return c.operator.equals("=") && c.leftFunction == null && c.rightFunction == null && c.left.type == TokenType.Identifier
        && !(c.value instanceof TokenList) && names(keys).contains(c.left.value.toLowerCase());
  }

  /**
   * A store whose _query names a temporary table (TempSelectTable) of the records an UPDATE or DELETE changes: the keys
   * a SELECT with its WHERE gives, each with the SET values.
   */
  CacheStore selectKeys(SelectStatement statement, ResultRow inputs, List<String> keys, List<CommandParameter> params) throws SQLException {
    StringBuilder sql = new StringBuilder("SELECT ");
    for (int i = 0; i < keys.size(); i++)
      sql.append(i == 0 ? "" : ", ").append(SqlDialect.DEFAULT.quote(keys.get(i)));
    sql.append(" FROM ").append(SqlDialect.DEFAULT.quote(statement.tableName)).append(" WHERE ");
    statement.appendWhere(sql, SqlDialect.DEFAULT);
    JdbcResultSet selected = executeSql(sql.toString(), params, 0);
    CacheStore store = newStore();
    store.getEntry("_query").set("query", inputs.getValue("query"));
    store.getEntry("_query").set("TempSelectTable", "_selected");
    for (ResultRow row : selected.rows) {
      CacheEntry item = new CacheEntry();
      for (String key : keys)
        item.set(key, row.getValue(key));
      for (SelectColumn c : statement.columns)
        item.set(c.name, inputs.getValue(c.name));
      store.getEntry("_selected").addChild(item);
    }
    return store;
  }

  /** Runs the rsb script of a table's schema file over the connection; its rows as ResultRows, its rsb:info columns and types. */
  List<ResultRow> runScript(File schema, ResultRow inputs, Map<String, Integer> columns) throws SQLException {
    List<ResultRow> rows = new ArrayList<ResultRow>();
    try {
      SchemaScript script = new SchemaScript(schema);
      for (CacheEntry column : script.getInfo().outputs)
        columns.put(column.getValue("name"), ResultMetadata.sqlTypeOf(column.getValue("xs:type")));
      for (CacheEntry item : script.select(newStore(), inputs.entry))
        rows.add(new ResultRow(item));
    } catch (ConnectorException e) {
      throw new JdbcException(e.getMessage());
    } catch (RuntimeException e) {
      throw new JdbcException(AppException.messageOf(e));
    }
    return rows;
  }

  /**
   * The SELECT's columns over the rows: the WHERE applied when the rows were not searched with it (filter), function
   * columns computed per row, aggregates (COUNT) over each GROUP BY group (all rows without one), then ORDER BY, DISTINCT and LIMIT (TOP). The table's columns and
   * types, when known (schema), give * and the column types; otherwise * is every name the rows have.
   */
  static JdbcResultSet selectRows(SelectQuery select, List<ResultRow> rows, Map<String, Integer> schema, List<CommandParameter> params, boolean filter) throws SQLException {
    commandClasses(); // the aggregates are registered with the operations
    String[] names = new String[params.size()];
    String[] values = new String[params.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = params.get(i).name;
      values[i] = params.get(i).value == null ? null : params.get(i).value.toString();
    }
    try {
      if (filter && select.where != null)
        rows = filter(select.where, rows, schema, names, values);
      List<String> columns = new ArrayList<String>();
      List<Integer> types = new ArrayList<Integer>();
      boolean aggregate = false;
      for (SelectColumn c : select.columns) {
        SqlFunction f = c instanceof FunctionColumn ? FunctionRegistry.getDescriptor(baseName(c.name)) : null;
        aggregate |= f != null && f.aggregate;
        if (c.name.equals("*") && c.kind == ColumnKind.Column && schema != null) {
          columns.addAll(schema.keySet());
          types.addAll(schema.values());
        } else if (c.name.equals("*") && c.kind == ColumnKind.Column) {
          for (ResultRow row : rows)
            for (String name : row.getNames())
              if (!columns.contains(name) && !names(columns).contains(name.toLowerCase())) {
                columns.add(name);
                types.add(java.sql.Types.VARCHAR);
              }
        } else {
          columns.add(labelOf(c));
          types.add(f != null ? ResultMetadata.sqlTypeOf(f.returnType) : schema != null && c.kind == ColumnKind.Column && typeOf(schema, c.name) != null ? typeOf(schema, c.name) : java.sql.Types.VARCHAR);
        }
      }
      List<ResultRow[]> out = new ArrayList<ResultRow[]>();
      FunctionEvaluator evaluator = new FunctionEvaluator();
      // the rows by their GROUP BY values (all rows are one group without GROUP BY); an aggregate gives a row per group
      Map<List<String>, List<ResultRow>> groups = new LinkedHashMap<List<String>, List<ResultRow>>();
      for (ResultRow row : rows) {
        List<String> key = groupOf(select, row);
        if (!groups.containsKey(key))
          groups.put(key, new ArrayList<ResultRow>());
        groups.get(key).add(row);
      }
      List<ResultRow> firsts = new ArrayList<ResultRow>();
      for (List<ResultRow> group : groups.values())
        firsts.add(group.get(0));
      for (ResultRow row : aggregate || !select.groupBy.isEmpty() ? firsts : rows) {
        ResultRow result = new ResultRow();
        for (SelectColumn c : select.columns) {
          if (c.name.equals("*") && c.kind == ColumnKind.Column)
            for (String name : schema != null ? schema.keySet().toArray(new String[0]) : row.getNames())
              result.setValue(name, row.getValue(name));
          else if (c instanceof FunctionColumn && FunctionRegistry.getDescriptor(baseName(c.name)) != null)
            result.setValue(labelOf(c), aggregate((FunctionColumn) c, groups.get(groupOf(select, row))));
          else if (c instanceof FunctionColumn)
            result.setValue(labelOf(c), evaluator.evaluate(row, (FunctionColumn) c, names, values));
          else if (c.kind == ColumnKind.Constant)
            result.setValue(labelOf(c), c.value.value);
          else
            result.setValue(labelOf(c), columnValue(row, c.name));
        }
        out.add(new ResultRow[] { result, row });
      }
      if (aggregate && out.isEmpty() && select.groupBy.isEmpty()) {
        ResultRow result = new ResultRow();
        for (SelectColumn c : select.columns)
          if (c instanceof FunctionColumn)
            result.setValue(labelOf(c), aggregate((FunctionColumn) c, rows));
        out.add(new ResultRow[] { result, result });
      }
      sort(out, select.orderBy, select.columns);
      List<ResultRow> result = new ArrayList<ResultRow>();
      java.util.Set<List<String>> seen = new java.util.HashSet<List<String>>();
      for (ResultRow[] pair : out) {
        List<String> key = new ArrayList<String>();
        for (String column : columns)
          key.add(pair[0].getValue(column));
        if ((select.limit < 0 || result.size() < select.limit) && (!select.distinct || seen.add(key)))
          result.add(pair[0]);
      }
      FieldDescriptor[] fields = new FieldDescriptor[columns.size()];
      for (int i = 0; i < fields.length; i++)
        fields[i] = new FieldDescriptor(columns.get(i), 2000, types.get(i));
      return JdbcFactory.createGeneralDescription(result, fields, null);
    } catch (ConnectorException e) {
      throw new JdbcException(e.getMessage());
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw new JdbcException(AppException.messageOf(e));
    }
  }

  private static List<String> groupOf(SelectQuery select, ResultRow row) {
    List<String> key = new ArrayList<String>();
    for (Token column : select.groupBy)
      key.add(columnValue(row, column.value));
    return key;
  }

  private static Integer typeOf(Map<String, Integer> schema, String name) {
    for (Map.Entry<String, Integer> e : schema.entrySet())
      if (e.getKey().equalsIgnoreCase(name))
        return e.getValue();
    return null;
  }

  private static List<String> names(List<String> columns) {
    List<String> lower = new ArrayList<String>();
    for (String c : columns)
      lower.add(c.toLowerCase());
    return lower;
  }

  /** A function's name without the _DISTINCT the parser gives COUNT(DISTINCT x). */
  private static String baseName(String name) {
    return name.toUpperCase().endsWith("_DISTINCT") ? name.substring(0, name.length() - "_DISTINCT".length()) : name;
  }

  private static String labelOf(SelectColumn c) {
    return StringUtils.isNullOrEmpty(c.alias) ? c.name : c.alias;
  }

  /**
   * Adds the SELECT's columns and their types. A join's rows hold each table's columns as Table_Column (so SELECT * lists
   * them): each row gets them under the names its SELECT and WHERE use too, Table.Column and alias.Column (null when
   * the search gave none, as for an order with no customer), and Column, the first table's if it has one. NetSuite's
   * count (a row of count alone) is left as it is.
   */
  private void addColumns(SelectQuery select, List<ResultRow> rows, Map<String, Integer> columns) throws SQLException {
    List<String> tables = new ArrayList<String>();
    tables.add(select.tableName);
    for (JoinClause join : select.joins)
      tables.add(join.table);
    List<ResultRow> joinRows = new ArrayList<ResultRow>();
    for (ResultRow row : select.joins.isEmpty() ? joinRows : rows)
      if (row.getNames().length > 1 || row.getValue("count") == null)
        joinRows.add(row);
    java.util.Set<String> named = new java.util.HashSet<String>();
    for (String t : tables)
      for (ResultRow column : listColumns(t)) {
        String name = column.getValue("columnname"), joined = select.joins.isEmpty() ? name : t + "_" + name;
        columns.put(joined, ResultMetadata.sqlTypeOf(column.getValue("datatype")));
        boolean first = named.add(name.toLowerCase());
        for (ResultRow row : joinRows) {
          if (first)
            row.setValue(name, row.getValue(joined));
          row.setValue(t + "." + name, row.getValue(joined));
          if (!StringUtils.isNullOrEmpty(select.aliasMap.get(t)))
            row.setValue(select.aliasMap.get(t) + "." + name, row.getValue(joined));
        }
      }
  }

  /** A column's value in a row; a table-qualified name falls back to its column part. */
  private static String columnValue(ResultRow row, String name) {
    String value = row.getValue(name);
    return value != null || name.indexOf('.') < 0 ? value : row.getValue(name.substring(name.lastIndexOf('.') + 1));
  }

  /** The rows the criteria do not rule out (a condition on a column that is neither in the schema nor in the row keeps the row). */
  private static List<ResultRow> filter(Criteria where, List<ResultRow> rows, Map<String, Integer> schema, String[] names, String[] values) throws Exception {
    EvalContext bound = new EvalContext();
    for (int i = 0; i < names.length; i++)
      bound.setValue(names[i], values[i]);
    where.prepare(bound);
    List<ResultRow> kept = new ArrayList<ResultRow>();
    for (ResultRow row : rows) {
      EvalContext context = new EvalContext();
      for (int i = 0; i < names.length; i++)
        context.setValue(names[i], values[i]);
      for (String name : schema != null ? schema.keySet() : new java.util.HashSet<String>())
        context.setValue(name, null);
      for (String name : row.getNames())
        context.setValue(name, row.getValue(name));
      if (!Boolean.FALSE.equals(withFunctions(where, row, names, values).evaluate(context)))
        kept.add(row);
    }
    return kept;
  }

  /** The criteria with each function term replaced by its value over the row. */
  private static Criteria withFunctions(Criteria where, ResultRow row, String[] names, String[] values) throws Exception {
    if (where instanceof LogicalExpression) {
      LogicalExpression l = (LogicalExpression) where;
      return new LogicalExpression(l.operator, withFunctions(l.left, row, names, values), withFunctions(l.right, row, names, values));
    }
    Condition c = (Condition) where;
    if (c.leftFunction == null && c.rightFunction == null)
      return c;
    return new Condition(c.leftFunction == null ? c.left : literal(row, c.leftFunction, names, values), c.operator,
        c.rightFunction == null ? c.value : literal(row, c.rightFunction, names, values));
  }

  private static Token literal(ResultRow row, FunctionColumn f, String[] names, String[] values) throws Exception {
    String value = new FunctionEvaluator().evaluate(row, f, names, values);
    return value == null ? new Token("NULL", TokenType.Identifier) : new Token(value, TokenType.Str, true);
  }

  /**
   * The registered aggregate (COUNT) over the rows: NetSuite's own count when the search answered with one, else
   * the rows counted (COUNT(col) the non-null values, COUNT(DISTINCT col) the distinct ones).
   */
  private static String aggregate(FunctionColumn f, List<ResultRow> rows) throws SQLException {
    if (!baseName(f.name).equalsIgnoreCase("COUNT"))
      throw new JdbcException("The aggregate " + f.name + " is not supported.");
    SelectColumn arg = f.arguments.isEmpty() || !(f.arguments.get(0) instanceof SelectColumn) ? null : (SelectColumn) f.arguments.get(0);
    boolean star = arg == null || arg.name.equals("*");
    if (star && rows.size() == 1 && rows.get(0).getValue("count") != null && rows.get(0).getNames().length == 1)
      return rows.get(0).getValue("count");
    java.util.Set<String> distinct = new java.util.HashSet<String>();
    int count = 0;
    for (ResultRow row : rows) {
      String value = star ? "" : columnValue(row, arg.name);
      if (value != null && (!f.name.toUpperCase().endsWith("_DISTINCT") || distinct.add(value)))
        count++;
    }
    return String.valueOf(count);
  }

  /** Sorts the (result, source) row pairs by the ORDER BY items: numbers by value, text without case, nulls first. */
  private static void sort(List<ResultRow[]> rows, final List<OrderByItem> orderBy, List<SelectColumn> columns) {
    if (orderBy.isEmpty())
      return;
    // ORDER BY n is the n-th column of the select list
    final String[] keys = new String[orderBy.size()];
    for (int i = 0; i < keys.length; i++) {
      OrderByItem item = orderBy.get(i);
      int n = item.token != null && item.token.type == TokenType.Number ? Integer.parseInt(item.token.value) : 0;
      keys[i] = n > 0 && n <= columns.size() ? labelOf(columns.get(n - 1)) : item.name;
    }
    java.util.Collections.sort(rows, new java.util.Comparator<ResultRow[]>() {
      public int compare(ResultRow[] a, ResultRow[] b) {
        for (int i = 0; i < keys.length; i++) {
          int c = compareValues(keyOf(a, keys[i]), keyOf(b, keys[i]));
          if (c != 0)
            return orderBy.get(i).order == SortOrder.Desc ? -c : c;
        }
        return 0;
      }
    });
  }

  private static String keyOf(ResultRow[] pair, String name) {
    String value = columnValue(pair[0], name);
    return value != null ? value : columnValue(pair[1], name);
  }

  static int compareValues(String a, String b) {
    if (a == null || b == null)
      return a == null ? (b == null ? 0 : -1) : 1;
    try {
      return new java.math.BigDecimal(a.trim()).compareTo(new java.math.BigDecimal(b.trim()));
    } catch (NumberFormatException e) {
      return a.compareToIgnoreCase(b);
    }
  }

  /** A result table over the operation's rows, one VARCHAR column per name in the order first seen. */
  static JdbcResultSet describe(List<ResultRow> rows) throws SQLException {
    List<String> names = new ArrayList<String>();
    for (ResultRow row : rows)
      for (String name : row.getNames())
        if (!names.contains(name))
          names.add(name);
    FieldDescriptor[] fields = new FieldDescriptor[names.size()];
    for (int i = 0; i < fields.length; i++)
      fields[i] = new FieldDescriptor(names.get(i), 2000, java.sql.Types.VARCHAR);
    return JdbcFactory.createGeneralDescription(rows, fields, null);
  }

  /** ConnectorConfig's operation table (loading ConnectorConfig also registers the COUNT aggregate). */
  static Map<String, Class> commandClasses() throws SQLException {
    return ConnectorConfig.COMMAND_CLASSES;
  }

  /** A store whose _connection entry holds this command's settings: what operations and scripts read them from. */
  CacheStore newStore() {
    CacheStore store = new CacheStore();
    CacheEntry connection = new CacheEntry();
    for (Map.Entry<String, String> e : settings.entrySet())
      connection.set(e.getKey(), e.getValue());
    connection.setData(this);
    store.setEntry("_connection", connection);
    return store;
  }

  /** Runs the registered operation over this command's settings and the inputs; returns the rows it pushes. */
  public List<ResultRow> runOperation(String operation, ResultRow inputs) throws SQLException {
    return runOperation(operation, inputs, newStore());
  }

  List<ResultRow> runOperation(String operation, ResultRow inputs, CacheStore store) throws SQLException {
    Class cls = commandClasses().get(OPERATION_PREFIX + operation.toUpperCase());
    if (cls == null)
      throw new JdbcException("No operation is registered for " + operation + ".");
    if (!CommandInfo.class.isAssignableFrom(cls))
      throw new JdbcException("The operation " + operation + " cannot be run.");
    final List<ResultRow> rows = new ArrayList<ResultRow>();
    try {
      if (NetSuiteOperation.class.isAssignableFrom(cls)) // a NetSuite request itself: the connection's endpoint and login as its inputs
        NetSuiteEndpoints.applyConnectionSettings(new OperationContext(store, null, null), inputs);
    } catch (ConnectorException e) {
      throw new JdbcException(e.getMessage());
    }
    if (open && inputs.getValue(CONNECTION_KEY) == null)
      inputs.setValue(CONNECTION_KEY, connectionId);
    OperationContext context = new OperationContext(store, inputs, new RowListener() {
      public void addRecord(ResultRow row) {
        rows.add(row);
      }
    });
    try {
      run((CommandInfo) cls.newInstance(), context);
    } catch (ConnectorException e) {
      throw new JdbcException(e.getMessage());
    } catch (RuntimeException e) {
      throw new JdbcException(AppException.messageOf(e));
    } catch (ReflectiveOperationException e) {
      throw new JdbcException("The operation " + operation + " cannot be created: " + e);
    }
    return rows;
  }

  /** The next page of a paged result set; NetSuite's "search more" operation answers it. */
  public List fetchNextPage(PagedResultSet results) throws SQLException {
    ResultRow inputs = new ResultRow();
    inputs.setValue("searchid", String.valueOf(results.nextPage));
    List<ResultRow> page = runOperation("EXECUTESAVEDSEARCH", inputs);
    results.nextPage = null;
    return page;
  }
}
