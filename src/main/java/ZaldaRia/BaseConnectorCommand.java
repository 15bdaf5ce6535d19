package ZaldaRia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the driver's NetSuite commands (SELECT, INSERT, UPDATE, DELETE, GETDELETED, saved searches, metadata): the
 * connection settings as sub-operation inputs, the rows sub-operations send back, the output row, and the record-XML
 * builders of the data changes.
 */
public abstract class BaseConnectorCommand implements CommandInfo {

  // The inputs for sub-operations: the connection settings (NetSuiteEndpoints) plus what the command sets.
  protected ResultRow params = new ResultRow();
  protected ResultRow parameters = params;
  protected ResultRow inputs = params;

  // The rows sub-operations sent back to the command.
  protected Vector results = new Vector();
  protected Vector records = results;
  protected Vector rows = results;

  // The connection settings (the _connection row).
  protected Settings settings = new Settings();
  protected Settings properties = settings;
  protected Settings config = settings;

  // The request the command runs in, and its output row.
  protected RequestContext context;
  protected RequestContext outputContext;
  protected RowSource rowFactory = new RowSource();
  protected RowSource resultSet = rowFactory;
  protected RowSource input = rowFactory;
  protected ResultRow connection;

  /** The connection settings with the names the commands read them by. */
  public static class Settings extends ResultRow {
    public String getProperty(String name) {
      return getValue(name);
    }

    public String getSetting(String name) {
      return getValue(name);
    }
  }

  /** The rows of the request: new rows, the statement's current row and the output row being built. */
  public class RowSource {
    public ResultRow create() {
      return new CacheEntryRow(new CacheEntry());
    }

    public ResultRow createRow() {
      return create();
    }

    public ResultRow newRow() {
      return create();
    }

    // The statement's row: its column values (and the other inputs).
    public ResultRow currentRow() {
      return context.getRow();
    }

    public ResultRow getSchemaFields() {
      return currentRow();
    }

    public ResultRow getColumns() {
      return currentRow();
    }

    // The output row being built.
    public ResultRow getCurrentRow() {
      return context.getItem();
    }

    public ResultRow outputRow() {
      return getCurrentRow();
    }

    public ResultRow createWrapper() {
      return getCurrentRow();
    }

    public String getAttribute(String name) {
      return context.getValue(name);
    }
  }

  // Sets up the command for a request: the settings and the sub-operation inputs from the connection.
  protected void initialize(RequestContext ctx) throws ConnectorException {
    context = ctx;
    outputContext = ctx;
    params.entry.clear();
    settings.entry.clear();
    LanguageService ls = (LanguageService) ctx.getService("language.service");
    if (ls != null) settings.addAll(ls.getRow("_connection"));
    String[] names = ctx.getRow().getNames();
    for (int i = 0; i < names.length; i++) {
      if (StringUtils.isNullOrEmpty(settings.getValue(names[i]))) settings.set(names[i], ctx.getValue(names[i]));
    }
    if (ls != null) NetSuiteEndpoints.applyConnectionSettings(ctx, params);
    connection = settings;
  }

  protected void prepare(RequestContext ctx) throws ConnectorException {
    initialize(ctx);
  }

  protected void loadInputs(RequestContext ctx) throws ConnectorException {
    initialize(ctx);
  }

  protected void buildSettingsTree(RequestContext ctx) throws ConnectorException {
    initialize(ctx);
  }

  // Runs a sub-operation with the inputs; its rows go to the listener.
  protected void runOperation(CommandInfo op, RequestContext ctx, ResultRow inputs, Describable2 listener) throws ConnectorException {
    ((ServiceHost) ctx).execute(op, inputs, listener);
  }

  protected void executeOperation(CommandInfo op, RequestContext ctx, ResultRow inputs, Describable2 listener) throws ConnectorException {
    runOperation(op, ctx, inputs, listener);
  }

  protected void runNestedCommand(CommandInfo op, RequestContext ctx, ResultRow inputs, Describable2 listener) throws ConnectorException {
    runOperation(op, ctx, inputs, listener);
  }

  protected void invokeCommand(CommandInfo op, RequestContext ctx, ResultRow inputs, Describable2 listener) throws ConnectorException {
    runOperation(op, ctx, inputs, listener);
  }

  protected void executeCommand(CommandInfo op, RequestContext ctx, ResultRow inputs, Describable2 listener) throws ConnectorException {
    runOperation(op, ctx, inputs, listener);
  }

  protected void runQuery(CommandInfo op, RequestContext ctx, ResultRow inputs, Describable2 listener) throws ConnectorException {
    runOperation(op, ctx, inputs, listener);
  }

  // Writes a line to the log file, if one is set.
  protected void log(RequestContext ctx, String message, String logfile) {
    if (!StringUtils.isNullOrEmpty(logfile)) FileLogger.forFile(logfile).log(StringUtils.toInt(settings.getValue("verbosity"), 1), message);
  }

  protected String getAggregateSuffix() {
    return StringUtils.toBoolean(settings.getValue("useaggregatepostfix"), true) ? "Aggregate" : "";
  }

  // The API version as a number: 2013_1 gives 2013.1.
  protected double getApiVersion() {
    String version = settings.getValue("version");
    if (StringUtils.isNullOrEmpty(version)) version = "2013_1";
    try {
      return Double.parseDouble(version.replace('_', '.'));
    } catch (NumberFormatException e) {
      return 2013.1;
    }
  }

  // Loads the NetSuite schemas (XSDs) of the connection's version.
  protected void loadMetadata(RequestContext ctx) throws ConnectorException {
    NetSuiteConnector2 loader = new NetSuiteConnector2();
    loader.context = ctx;
    loader.loadMetadata(ctx);
  }

  // The schema type of a local name (Customer, SalesOrder...), or null.
  protected FieldDef getTypeDefinition(String localTypeName) throws ConnectorException {
    String version = StringUtils.isNullOrEmpty(settings.getValue("version")) ? "2013_1" : settings.getValue("version");
    Hashtable types = new SchemaLoader(context, version, StringUtils.toBoolean(settings.getValue("usesandbox"), false)).getTypes();
    for (Enumeration e = types.keys(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      if (key.substring(key.indexOf(':') + 1).equalsIgnoreCase(localTypeName)) return (FieldDef) types.get(key);
    }
    return null;
  }

  protected FieldDef getTableMap(String tableName) throws ConnectorException {
    return getTypeDefinition(tableName);
  }

  protected FieldDef findFieldDef(String tableName) throws ConnectorException {
    return getTypeDefinition(tableName);
  }

  protected FieldDef getRecordDef(String tableName) throws ConnectorException {
    return getTypeDefinition(tableName);
  }

  // The values of a row a NetSuite operation pushed, under its output names (netsuite:{name}); unprefixed names still find them.
  protected static CacheEntry toNetsuiteEntry(ResultRow row) {
    CacheEntry entry = new CacheEntry();
    String[] names = row.getNames();
    for (int i = 0; i < names.length; i++) {
      String name = names[i].indexOf(':') < 0 ? "netsuite:" + names[i] : names[i];
      for (int j = 0; j < row.getValueCount(names[i]); j++) entry.set(name + "#", row.getValueAt(names[i], j));
    }
    return entry;
  }
}
