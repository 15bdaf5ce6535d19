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
  private static final SessionPool SESSIONS = new SessionPool();
  /**
   * These three names are one object, as are results/records/rows, settings/properties/config and
   * rowFactory/resultSet/input. Changing one changes all of them.
   */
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
    // The rows are cleared in place, so nothing from an earlier request is left in any alias.
    params.entry.clear();
    settings.entry.clear();
    LanguageService ls = (LanguageService) ctx.getService("language.service");
    // The _connection row is loaded first. The request row below only fills names that are still
    // null or empty, so connection values win.
    if (ls != null) settings.addAll(ls.getRow("_connection"));
    String[] names = ctx.getRow().getNames();
    for (int i = 0; i < names.length; i++) {
      if (StringUtils.isNullOrEmpty(settings.getValue(names[i]))) settings.set(names[i], ctx.getValue(names[i]));
    }
    // Sub-operation inputs get the connection settings only when a language service exists.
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

  // Runs a sub-operation with the inputs; its rows go to the listener. With usesessions on, it runs in a pooled
  // NetSuite session (its cookies), which is free again once the operation ends.
  protected void runOperation(CommandInfo op, RequestContext ctx, ResultRow inputs, RowListener listener) throws ConnectorException {
    // A pooled session is taken only when a language service exists and the inputs carry no
    // cookies of their own.
    String session = ctx.getService("language.service") == null || !StringUtils.isNullOrEmpty(inputs.getValue("cookies")) ? "" : SESSIONS.getSession(ctx, inputs);
    if (session.length() > 0) inputs.set("cookies", session);
    try {
      ((ServiceHost) ctx).execute(op, inputs, listener);
    } finally {
      // The session is freed and its cookie removed even when execute throws. Inputs is often
      // params, which would otherwise keep the cookie for later calls.
      if (session.length() > 0) {
        SESSIONS.markSessionFree(session);
        inputs.remove("cookies");
      }
    }
  }

  protected void executeOperation(CommandInfo op, RequestContext ctx, ResultRow inputs, RowListener listener) throws ConnectorException {
    runOperation(op, ctx, inputs, listener);
  }

  protected void runNestedCommand(CommandInfo op, RequestContext ctx, ResultRow inputs, RowListener listener) throws ConnectorException {
    runOperation(op, ctx, inputs, listener);
  }

  protected void invokeCommand(CommandInfo op, RequestContext ctx, ResultRow inputs, RowListener listener) throws ConnectorException {
    runOperation(op, ctx, inputs, listener);
  }

  protected void executeCommand(CommandInfo op, RequestContext ctx, ResultRow inputs, RowListener listener) throws ConnectorException {
    runOperation(op, ctx, inputs, listener);
  }

  protected void runQuery(CommandInfo op, RequestContext ctx, ResultRow inputs, RowListener listener) throws ConnectorException {
    runOperation(op, ctx, inputs, listener);
  }

  // Writes a line to the log file, if one is set.
  protected void log(RequestContext ctx, String message, String logfile) {
    // Verbosity defaults to 1 when the setting is missing or not a number.
    if (!StringUtils.isNullOrEmpty(logfile)) FileLogger.forFile(logfile, settings.getValue("maxlogfilesize")).log(StringUtils.toInt(settings.getValue("verbosity"), 1), message);
  }

  protected String getAggregateSuffix() {
    // The suffix defaults to on when the setting is unset.
    return StringUtils.toBoolean(settings.getValue("useaggregatepostfix"), true) ? "Aggregate" : "";
  }

  // The API version as a number: 2013_1 gives 2013.1.
  protected double getApiVersion() {
    // Examples: "2019_2" gives 2019.2. A missing or unparseable version gives 2013.1.
    String version = settings.getValue("version");
    if (StringUtils.isNullOrEmpty(version)) version = "2013_1";
    try {
      return Double.parseDouble(version.replace('_', '.'));
    } catch (NumberFormatException e) {
      return 2013.1;
    }
  }

  // Loads the NetSuite schemas (XSDs) of the connection's version, downloaded through the connection's proxy or firewall.
  protected void loadMetadata(RequestContext ctx) throws ConnectorException {
    // The transport copies params, so the schema download uses the same proxy and firewall
    // settings as sub-operations.
    NetSuiteOperation loader = new NetSuiteOperation() {
      protected HttpTransport createTransport() throws ConnectorException {
        HttpTransport transport = super.createTransport();
        transport.settings.addAll(params); // proxy_server, firewall_type ... as the sub-operations get them
        return transport;
      }
    };
    loader.context = ctx;
    loader.loadMetadata(ctx);
  }

  // The schema type of a local name (Customer, SalesOrder...), or null.
  protected FieldDef getTypeDefinition(String localTypeName) throws ConnectorException {
    String version = StringUtils.isNullOrEmpty(settings.getValue("version")) ? "2013_1" : settings.getValue("version");
    Hashtable types = new SchemaLoader(context, version, StringUtils.toBoolean(settings.getValue("usesandbox"), false)).getTypes();
    for (Enumeration e = types.keys(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      // Keys are compared after their first ':', ignoring case. A key with no colon is compared
      // whole, since indexOf gives -1 and the substring starts at 0.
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
      // A name without a prefix gets "netsuite:", so "entity" becomes "netsuite:entity". A name
      // that already has one keeps it.
      String name = names[i].indexOf(':') < 0 ? "netsuite:" + names[i] : names[i];
      // Each value is set with a trailing '#', the form the loops here use to add one more value
      // per pass.
      for (int j = 0; j < row.getValueCount(names[i]); j++) entry.set(name + "#", row.getValueAt(names[i], j));
    }
    return entry;
  }

  // ---- data changes: the table's columns, the existing records of list tables, the record XML and the list writes

  // Lists the table's columns (LISTCOLUMNS): columns gets every column row, childTables the aggregate (child list)
  // columns, fieldInformation maps each lower-case column name to its internal (XML path) name.
  protected void collectFields(Vector columns, Vector childTables, Hashtable fieldInformation, RowListener listener, String table) throws ConnectorException {
    ResultRow inputs = new ResultRow();
    inputs.addAll(params);
    inputs.set("query:table", table);
    ResultRow[] rows = ((ServiceHost) context).invoke(new ListColumnsCommand(), inputs);
    for (int i = 0; i < rows.length; i++) {
      columns.add(rows[i]);
      // Names are lower-cased here. Lookups in fieldInformation must lower-case too.
      String name = rows[i].getValue("columnname").toLowerCase();
      if ("aggregate".equalsIgnoreCase(rows[i].getValue("internaltype"))) childTables.add(name);
      fieldInformation.put(name, rows[i].getValue("internalcolumnname"));
    }
  }

  protected void loadFieldDefinitions(Vector columns, Vector childTables, Hashtable fieldInformation, RowListener listener, String table) throws ConnectorException {
    collectFields(columns, childTables, fieldInformation, listener, table);
  }

  // The rows an X-SELECT statement left in its temporary table: the child items of the store entry of that name.
  protected ResultRow[] selectRows(String tempTable) {
    Vector items = ((ServiceHost) context).getCacheStore().getEntry(tempTable).listChildren("*", false);
    ResultRow[] rows = new ResultRow[items.size()];
    for (int i = 0; i < rows.length; i++) rows[i] = new CacheEntryRow((CacheEntry) items.elementAt(i));
    return rows;
  }

  protected ResultRow[] loadTempTable(String tempTable) {
    return selectRows(tempTable);
  }

  protected ResultRow[] getSelectRows(String tempTable) {
    return selectRows(tempTable);
  }

  // The rows with only the table's columns (the statement's row also holds the other inputs).
  protected Vector filterRecords(Hashtable fieldInformation, ResultRow[] rows, FieldDef def, String listName) {
    Vector filtered = new Vector();
    for (int i = 0; i < rows.length; i++) {
      ResultRow row = new CacheEntryRow(new CacheEntry());
      String[] names = rows[i].getNames();
      for (int j = 0; j < names.length; j++) {
        // A column is kept only when the table has it and its first value is not null. Every row
        // is still added, even if it ends up empty.
        if (!fieldInformation.containsKey(names[j].toLowerCase()) || rows[i].getValue(names[j]) == null) continue;
        for (int k = 0; k < rows[i].getValueCount(names[j]); k++) row.setValueAt(names[j], rows[i].getValueAt(names[j], k), k);
      }
      filtered.add(row);
    }
    return filtered;
  }

  protected Vector buildSupportingObjects(Hashtable fieldInformation, ResultRow[] rows, FieldDef def, String listName) {
    return filterRecords(fieldInformation, rows, def, listName);
  }

  // Child-table (aggregate) columns are written into the parent's XML as given, so there is nothing to link.
  protected void linkRecords(Hashtable fieldInformation, String table, RowListener listener, Vector childTables, Vector columns, Vector subListRows, Vector rows) {
  }

  protected void addChildTableObjects(Hashtable fieldInformation, String table, RowListener listener, Vector childTables, Vector columns, Vector rows, ResultRow row) {
    linkRecords(fieldInformation, table, listener, childTables, columns, null, rows);
  }

  // The existing records of a child-list table's parents (or the custom list) as one row per record: its internalid and
  // the list's columns, one value per line. fieldNames gets the lower-case names of the list columns.
  protected Hashtable buildUpdateRows(Vector columns, FieldDef def, String table, Vector ids, Vector fieldNames, RowListener listener, String listName, boolean isCustom) throws ConnectorException {
    Hashtable found = new Hashtable();
    ResultRow inputs = new ResultRow();
    inputs.addAll(params);
    // These are removed so the command's own listnames and internalid do not filter the search.
    inputs.remove("listnames");
    inputs.remove("internalid");
    if (isCustom) {
      inputs.set("tablename", table);
      ResultRow[] tables = ((ServiceHost) context).invoke(new NetSuiteTableLister(), inputs);
      // If no custom list matches the table name, the result is empty.
      if (tables.length == 0) return found;
      inputs.set("basereftype#", "CustomizationRef");
      inputs.set("type#", "customList");
      inputs.set("internalid#", tables[0].getValue("internalid"));
    } else {
      if (ids.size() == 0) return found;
      // Lower-camel record type, for example "SalesOrder" gives "salesOrder".
      String type = def.name.substring(0, 1).toLowerCase() + def.name.substring(1);
      // One ref (basereftype, type, internalid) is added per id.
      for (int i = 0; i < ids.size(); i++) {
        inputs.set("basereftype#", "RecordRef");
        inputs.set("type#", type);
        inputs.set("internalid#", (String) ids.elementAt(i));
      }
    }
    ResultRow[] records = ((ServiceHost) context).invoke(new CustomRecordSearch(), inputs);
    for (int r = 0; r < records.length; r++) {
      ResultRow row = new CacheEntryRow(new CacheEntry());
      String id = records[r].getValue("record_internalid");
      row.set("internalid", id);
      for (int c = 0; c < columns.size(); c++) {
        ResultRow column = (ResultRow) columns.elementAt(c);
        String internal = column.getValue("internalcolumnname");
        // Only columns under the list are read, for example internal names beginning "itemList,".
        if (!internal.toLowerCase().startsWith(listName.toLowerCase() + ",")) continue;
        // The search output names are flattened, for example "itemList,item.internalId" gives
        // "itemlist_item_internalid".
        String flat = internal.toLowerCase().replace(',', '_').replace('.', '_');
        String name = column.getValue("columnname");
        if (!fieldNames.contains(name.toLowerCase())) fieldNames.add(name.toLowerCase());
        for (int k = 0; k < records[r].getValueCount(flat); k++) row.setValueAt(name, records[r].getValueAt(flat, k), k);
      }
      // For a custom list every record uses the key "customList", so a later record replaces an
      // earlier one.
      found.put(isCustom ? "customList" : id, row);
    }
    return found;
  }

  protected Hashtable fetchSubRecords(Vector columns, FieldDef def, String table, Vector ids, Vector fieldNames, RowListener listener, String listName, boolean isCustom) throws ConnectorException {
    return buildUpdateRows(columns, def, table, ids, fieldNames, listener, listName, isCustom);
  }

  protected Hashtable loadListRows(Vector columns, FieldDef def, String table, Vector ids, Vector fieldNames, RowListener listener, String listName, boolean isCustom) throws ConnectorException {
    return buildUpdateRows(columns, def, table, ids, fieldNames, listener, listName, isCustom);
  }

  // The record XML (a platformMsgs:record each) of the rows: each column's internal name is its path of elements
  // (a trailing internalId/externalId/typeId is an attribute); list columns give one list line per value; custom fields
  // go to customFieldList. customId is the record type id of a custom record table.
  protected Vector buildRecords(Vector columns, FieldDef def, Vector rows, String nsUri, String customId) throws ConnectorException {
    Hashtable byName = new Hashtable();
    for (int c = 0; c < columns.size(); c++) {
      ResultRow column = (ResultRow) columns.elementAt(c);
      byName.put(column.getValue("columnname").toLowerCase(), column);
    }
    // Upper-camel type, for example "salesOrder" gives "SalesOrder". With no definition the type
    // is CustomRecord.
    String type = def == null ? "CustomRecord" : def.name.substring(0, 1).toUpperCase() + def.name.substring(1);
    Vector xml = new Vector();
    for (int r = 0; r < rows.size(); r++) {
      ResultRow row = (ResultRow) rows.elementAt(r);
      XmlElement record = new XmlElement("platformMsgs:record");
      record.attributes.put("xmlns:recNs", nsUri);
      record.attributes.put("xsi:type", "recNs:" + type);
      if (!StringUtils.isNullOrEmpty(customId)) record.child("recNs:recType", 0).attributes.put("internalId", customId);
      String[] names = row.getNames();
      for (int n = 0; n < names.length; n++) {
        ResultRow column = (ResultRow) byName.get(names[n].toLowerCase());
        if (column == null || StringUtils.isNullOrEmpty(column.getValue("internalcolumnname"))) continue;
        String internal = column.getValue("internalcolumnname");
        for (int k = 0; k < row.getValueCount(names[n]); k++) {
          String value = row.getValueAt(names[n], k);
          if (value == null) continue;
          // A top-level internalId or externalId becomes an attribute of the record itself. With
          // several values the last one wins.
          if (internal.equalsIgnoreCase("internalId") || internal.equalsIgnoreCase("externalId")) {
            record.attributes.put(internal.equalsIgnoreCase("internalId") ? "internalId" : "externalId", value);
          } else if (StringUtils.toBoolean(column.getValue("iscustom"), false)) {
            // The version is truncated, so "2013_2" still uses internalId and "2014_1" uses
            // scriptId.
            addCustomField(record, column, internal, value, k, (int) getApiVersion() > 2013 ? "scriptId" : "internalId");
          } else if ("aggregate".equalsIgnoreCase(column.getValue("internaltype"))) {
            // Aggregate values are inserted unescaped as XML. Every value index writes the same
            // child, so the last value wins.
            record.child("recNs:" + internal.replace(',', '_'), 0).text = value;
            record.child("recNs:" + internal.replace(',', '_'), 0).raw = true;
          } else {
            addField(record, internal, value, k);
          }
        }
      }
      xml.add(record.toXml());
    }
    return xml;
  }

  protected Vector toRecords(Vector columns, FieldDef def, Vector rows, String nsUri, String customId) throws ConnectorException {
    return buildRecords(columns, def, rows, nsUri, customId);
  }

  protected Vector buildRecordXml(Vector columns, FieldDef def, Vector rows, String nsUri, String customId) throws ConnectorException {
    return buildRecords(columns, def, rows, nsUri, customId);
  }

  // The record XML of a custom record table's rows (type CustomRecord with its recType).
  protected Vector fetchRecords(Vector columns, String recordType, String nsUri, String table, String customId, ResultRow[] rows) throws ConnectorException {
    FieldDef def = new FieldDef();
    def.name = recordType;
    Hashtable fieldInformation = new Hashtable();
    // Every column is mapped, so filterRecords keeps exactly the table's columns.
    for (int c = 0; c < columns.size(); c++) fieldInformation.put(((ResultRow) columns.elementAt(c)).getValue("columnname").toLowerCase(), "");
    return buildRecords(columns, def, filterRecords(fieldInformation, rows, def, ""), nsUri, customId);
  }

  protected Vector buildCustomRecordXml(Vector columns, String recordType, String nsUri, String table, String customId, ResultRow[] rows) throws ConnectorException {
    return fetchRecords(columns, recordType, nsUri, table, customId, rows);
  }

  // A field by its internal path: list paths (list,line,field) repeat the line per value index.
  private static void addField(XmlElement record, String internal, String value, int index) {
    // Example: "itemList,item,item.internalId" splits into itemList/item/item/internalId. Value k
    // goes to the k-th item line, in its item element's internalId attribute.
    String[] path = internal.split("[,.]");
    XmlElement node = record;
    int last = path.length - 1;
    boolean isAttribute = last > 0 && (path[last].equals("internalId") || path[last].equals("externalId") || path[last].equals("typeId"));
    int elements = isAttribute ? last : path.length;
    for (int i = 0; i < elements; i++) node = node.child("recNs:" + path[i], i == 1 && elements > 2 ? index : 0);
    if (isAttribute) node.attributes.put(path[last], value);
    else node.text = value;
  }

  // The field is named as the reader keys it: by scriptId after 2013, by internalId up to it.
  private static void addCustomField(XmlElement record, ResultRow column, String internal, String value, int index, String idAttribute) {
    String scriptId = internal;
    boolean isRef = false;
    // Example: "custbody5.internalId" gives scriptId custbody5, and the value goes into an
    // internalId attribute instead of the text.
    if (internal.endsWith(".internalId")) {
      scriptId = internal.substring(0, internal.length() - ".internalId".length());
      isRef = true;
    }
    XmlElement list = record.child("recNs:customFieldList", 0);
    // The field is keyed by scriptId, so each value of the same field adds a value child to one
    // customField.
    XmlElement field = list.child("platformCore:customField", scriptId);
    field.attributes.put(idAttribute, scriptId);
    field.attributes.put("xsi:type", "platformCore:" + customFieldRef(column.getValue("internaltype")));
    XmlElement v = field.child("platformCore:value", index);
    if (isRef) v.attributes.put("internalId", value);
    else v.text = value;
  }

  // The customField type of a custom field's NetSuite type.
  private static String customFieldRef(String internalType) {
    // A null or unknown type is sent as a string field.
    String t = internalType == null ? "" : internalType;
    if (t.equals("_checkBox")) return "BooleanCustomFieldRef";
    if (t.equals("_date") || t.equals("_dateTime") || t.equals("_timeOfDay")) return "DateCustomFieldRef";
    if (t.equals("_integerNumber")) return "LongCustomFieldRef";
    if (t.equals("_decimalNumber") || t.equals("_currency") || t.equals("_percent")) return "DoubleCustomFieldRef";
    if (t.equals("_listRecord") || t.equals("_image") || t.equals("_document")) return "SelectCustomFieldRef";
    if (t.equals("_multipleSelect")) return "MultiSelectCustomFieldRef";
    return "StringCustomFieldRef";
  }

  /** An element of the record XML being built: children by name and index, in the order added. */
  private static class XmlElement {
    String name;
    String text;
    boolean raw;
    java.util.LinkedHashMap<String, String> attributes = new java.util.LinkedHashMap<String, String>();
    java.util.LinkedHashMap<String, XmlElement> children = new java.util.LinkedHashMap<String, XmlElement>();

    XmlElement(String name) {
      this.name = name;
    }

    /**
     * The same name and key return the existing child. The LinkedHashMap writes children in
     * first-use order.
     */
    XmlElement child(String childName, Object key) {
      XmlElement c = children.get(childName + "#" + key);
      if (c == null) {
        c = new XmlElement(childName);
        children.put(childName + "#" + key, c);
      }
      return c;
    }

    String toXml() {
      StringBuilder sb = new StringBuilder("<" + name);
      for (java.util.Map.Entry<String, String> a : attributes.entrySet()) sb.append(' ').append(a.getKey()).append("=\"").append(StringUtils.escapeXml(a.getValue())).append('"');
      sb.append('>');
      // Attribute values are always escaped. Text is escaped unless raw.
      if (text != null) sb.append(raw ? text : StringUtils.escapeXml(text));
      for (XmlElement c : children.values()) sb.append(c.toXml());
      return sb.append("</").append(name).append(">").toString();
    }
  }

  // Sends the records in batches of the page size (at most 200) with the list operation; pushes one row per record
  // with its netsuite:internalid (or, for async operations, the job status).
  protected void executeBatch(String table, CommandInfo op, Vector records, RowListener listener, boolean startAtFirstRecord) throws ConnectorException {
    // Pagesize is clamped to 1 through 200, with 200 as the default. For example, 450 records are
    // sent as 200, 200 and 50.
    int size = Math.min(200, Math.max(1, StringUtils.toInt(settings.getValue("pagesize"), 200)));
    boolean async = op instanceof AsyncAddList || op instanceof AsyncUpsertListOperation || op instanceof UpdateListAsyncProcedure || op instanceof AsyncDeleteListCommand;
    for (int start = 0; start < records.size(); start += size) {
      ResultRow inputs = new ResultRow();
      inputs.addAll(params);
      // A "record" value inherited from params would otherwise be sent with every batch.
      inputs.remove("record");
      for (int i = start; i < Math.min(records.size(), start + size); i++) inputs.set("record#", (String) records.elementAt(i));
      // Results are cleared so each batch reports only its own rows.
      results.clear();
      runOperation(op, context, inputs, listener);
      if (async) {
        // Only the first batch can get first set.
        processAsyncResult(table, startAtFirstRecord && start == 0);
      } else {
        for (int i = 0; i < results.size(); i++) {
          ResultRow row = (ResultRow) results.elementAt(i);
          // netsuite:internalid is set only when the returned ref carries one.
          if (!StringUtils.isNullOrEmpty(row.getValue("baseref_internalid"))) context.setOutput("netsuite:internalid", row.getValue("baseref_internalid"));
          context.pushRow();
        }
      }
    }
  }

  protected void dispatchRecords(String table, CommandInfo op, Vector records, RowListener listener, boolean startAtFirstRecord) throws ConnectorException {
    executeBatch(table, op, records, listener, startAtFirstRecord);
  }

  // Pushes the status of the async job(s) the last list operation submitted: jobid, status, percentcompleted, estremainingduration.
  protected void processAsyncResult(String table, boolean first) throws ConnectorException {
    for (int i = 0; i < results.size(); i++) {
      ResultRow row = (ResultRow) results.elementAt(i);
      String[] names = { "jobid", "status", "percentcompleted", "estremainingduration" };
      for (int n = 0; n < names.length; n++) context.setOutput(names[n], row.getValue(names[n]));
      context.pushRow();
    }
  }

  protected void processAsyncResults(String table, boolean first) throws ConnectorException {
    processAsyncResult(table, first);
  }

  protected void writeAsyncResults(String table, boolean first) throws ConnectorException {
    processAsyncResult(table, first);
  }

  // The definition of a field of a record type, or the type itself when it has no such field.
  protected FieldDef getChildDef(FieldDef def, String name) {
    if (def instanceof ComplexTypeDef) {
      Vector elements = ((ComplexTypeDef) def).elements;
      for (int i = 0; i < elements.size(); i++) {
        FieldDef f = (FieldDef) elements.elementAt(i);
        // Names match ignoring case. A field with a base type returns that base type.
        if (f.name.equalsIgnoreCase(name)) return f.baseType != null ? f.baseType : f;
      }
    }
    return def;
  }

  // The XML of an aggregate column's value, as given.
  protected String writeFieldXml(FieldDef def, String indent, XPathBuilder xpath, boolean isRoot, Hashtable namespaces, boolean isList) {
    return xpath.getInput();
  }
}
