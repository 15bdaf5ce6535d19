package ZaldaRia;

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
  private List<NamedValue2> parameters = new ArrayList<NamedValue2>();
  private boolean open;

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
  }

  public void initialize() {
    open();
  }

  public boolean isOpen() {
    return open;
  }

  public void close() {
    open = false;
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

  /** Logs in and lists the tables: fails with NetSuite's error when the settings do not connect. */
  public void testConnection() throws Exception {
    getRows();
  }

  /** The named values bound to the statement being run. */
  public List<NamedValue2> getParameters() {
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
   * Runs a statement. SELECTs of the driver's system tables are answered here; EXEC/CALL of a procedure and
   * SELECT/INSERT/UPDATE/DELETE run the operation registered for them.
   */
  public JdbcResultSet executeSql(String sql, List<NamedValue2> params, int maxRows) throws SQLException {
    String verb = verbOf(sql);
    this.parameters = params;
    ResultRow inputs = new ResultRow();
    inputs.setValue("query", sql);
    for (NamedValue2 p : params) {
      inputs.setValue("param:" + p.name, p.value == null ? null : p.value.toString());
      if (!Character.isDigit(p.name.charAt(0)))
        inputs.setValue(p.name, p.value == null ? null : p.value.toString());
    }
    String operation = verb;
    if (verb.equals("SELECT")) {
      String table = parseSelect(sql).tableName;
      if (table.equalsIgnoreCase("sys_connection_props"))
        return limit((JdbcResultSet) ConnectionPropertyMetadata.getConnectionProperties(), maxRows);
      inputs.setValue("table", table);
    } else if (verb.equals("EXEC") || verb.equals("EXECUTE") || verb.equals("CALL")) {
      operation = procedureOf(sql, inputs);
    } else if (verb.equals("INSERT") || verb.equals("UPDATE") || verb.equals("DELETE")) {
      inputs.setValue("table", tableOf(sql));
    } else {
      throw new JdbcException("Unsupported statement: " + sql);
    }
    return limit(describe(runOperation(operation, inputs)), maxRows);
  }

  /** The result set cut to its first maxRows rows (all when maxRows is 0). */
  private static JdbcResultSet limit(JdbcResultSet rs, int maxRows) {
    if (maxRows > 0 && rs.rows != null && rs.rows.size() > maxRows)
      rs.rows = new ArrayList<ResultRow>(rs.rows.subList(0, maxRows));
    return rs;
  }

  /** The parsed SELECT; a syntax error is the parser's message. */
  static SelectQuery parseSelect(String sql) throws SQLException {
    try {
      TokenReader reader = new TokenReader(sql);
      reader.next();
      return new SelectQuery(reader);
    } catch (Exception e) {
      throw new JdbcException(e.getMessage());
    }
  }

  /** The table after FROM, INTO or UPDATE, without brackets or quotes. */
  static String tableOf(String sql) throws SQLException {
    java.util.regex.Matcher m = java.util.regex.Pattern
        .compile("(?is)\\b(?:FROM|INTO|UPDATE)\\s+(\\[[^\\]]+\\]|\"[^\"]+\"|[\\w.]+)").matcher(sql);
    if (!m.find())
      throw new JdbcException("No table found in the statement: " + sql);
    return m.group(1).replaceAll("^[\\[\"]|[\\]\"]$", "");
  }

  /** The procedure of EXEC name [@]p=v, ... or {call name(p=v, ...)}; its arguments become inputs. */
  static String procedureOf(String sql, ResultRow inputs) throws SQLException {
    java.util.regex.Matcher m = java.util.regex.Pattern
        .compile("(?is)^\\s*\\{?\\s*(?:EXEC|EXECUTE|CALL)\\s+\\[?([\\w.]+)\\]?\\s*\\(?(.*?)\\)?\\s*\\}?\\s*;?\\s*$").matcher(sql);
    if (!m.find())
      throw new JdbcException("Invalid procedure call: " + sql);
    java.util.regex.Matcher arg = java.util.regex.Pattern
        .compile("@?(\\w+)\\s*=\\s*(?:'((?:[^']|'')*)'|([^,\\s]+))").matcher(m.group(2));
    while (arg.find())
      inputs.setValue(arg.group(1), arg.group(2) != null ? arg.group(2).replace("''", "'") : arg.group(3));
    return m.group(1).toUpperCase();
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

  /** ConnectorConfig's operation table, read by name: the operation classes load only when a statement needs them. */
  @SuppressWarnings("unchecked")
  static Map<String, Class> commandClasses() throws SQLException {
    try {
      return (Map<String, Class>) Class.forName("ZaldaRia.ConnectorConfig").getField("COMMAND_CLASSES").get(null);
    } catch (Throwable e) {
      throw new JdbcException("The NetSuite operations are not available: " + e);
    }
  }

  /** Runs the registered operation over this command's settings and the inputs; returns the rows it pushes. */
  public List<ResultRow> runOperation(String operation, ResultRow inputs) throws SQLException {
    Class cls = commandClasses().get(OPERATION_PREFIX + operation.toUpperCase());
    if (cls == null)
      throw new JdbcException("No operation is registered for " + operation + ".");
    if (!CommandInfo.class.isAssignableFrom(cls))
      throw new JdbcException("The operation " + operation + " cannot be run.");
    CacheStore store = new CacheStore();
    CacheEntry connection = new CacheEntry();
    for (Map.Entry<String, String> e : settings.entrySet())
      connection.set(e.getKey(), e.getValue());
    store.setEntry("_connection", connection);
    final List<ResultRow> rows = new ArrayList<ResultRow>();
    OperationContext context = new OperationContext(store, inputs, new Describable2() {
      public void addRecord(ResultRow row) {
        rows.add(row);
      }
    });
    try {
      ((CommandInfo) cls.newInstance()).execute(context);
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
