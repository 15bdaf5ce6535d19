package ZaldaRia;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

/** The request context and service host of operation runs: inputs, an output row per push, the store's named entries. */
public class OperationContext implements RequestContext, ServiceHost, LanguageService {

  protected CacheStore store;
  protected ResultRow inputs;
  protected RowListener listener;
  /**
   * The row being filled; pushRow hands it on and starts a new one, so outputs set after a push go
   * to the next row.
   */
  protected ResultRow item = new CacheEntryRow(new CacheEntry());
  protected HashMap<String, CommandInfo> operations;
  protected Vector<String[]> messages = new Vector<String[]>();

  // A context over the store's _connection settings plus the given inputs; pushed rows go to the listener.
  public OperationContext(CacheStore store, ResultRow params, RowListener listener) {
    this(store, params, listener, new HashMap<String, CommandInfo>());
  }

  protected OperationContext(CacheStore store, ResultRow params, RowListener listener, HashMap<String, CommandInfo> operations) {
    this.store = store;
    this.listener = listener;
    this.operations = operations;
    inputs = new ResultRow();
    // The store's _connection settings are added first and the given params after them, for every
    // context including nested ones.
    inputs.entry.addAll(store.getEntry("_connection"));
    if (params != null) inputs.addAll(params);
  }

  public void register(String opName, CommandInfo op) {
    // Names are lowercased here and in call, so operation lookup ignores case.
    operations.put(opName.toLowerCase(), op);
  }

  public String getValue(String name) {
    return inputs.getValue(name);
  }

  public String getIndexedValue(String name, int index) {
    return inputs.getValueAt(name, index);
  }

  public int getCount(String name) {
    return inputs.getValueCount(name);
  }

  public void setOutput(String name, String value) {
    item.setValue(name, value);
  }

  public void pushRow() throws ConnectorException {
    ResultRow row = item;
    item = new CacheEntryRow(new CacheEntry());
    // With no listener the finished row is dropped, but a new row is still started.
    if (listener != null) listener.addRecord(row);
  }

  public ResultRow getItem() {
    return item;
  }

  public ResultRow getRow() {
    return inputs;
  }

  public Object getService(String name) {
    return "language.service".equalsIgnoreCase(name) ? this : null;
  }

  public ResultRow getRow(String name) {
    return new ResultRow(store.getEntry(name));
  }

  public ResultRow createRow() {
    return new ResultRow();
  }

  public String resolvePath(String path) {
    String base = getValue("location");
    File f = new File(path);
    // A relative path is taken under the location input when that is set; otherwise it resolves
    // against the working directory.
    if (!f.isAbsolute() && !StringUtils.isNullOrEmpty(base)) f = new File(base, path);
    return f.getAbsolutePath();
  }

  public void addMessage(String title, String text) {
    messages.add(new String[] { title, text });
  }

  public void execute(CommandInfo op, ResultRow params, RowListener listener) throws ConnectorException {
    // A nested run gets its own context, inputs and listener but shares this store and operations
    // map, so registrations are seen by both.
    DbCommand.run(op, new OperationContext(store, params, listener, operations));
  }

  public ResultRow[] invoke(CommandInfo op, ResultRow params) throws ConnectorException {
    final Vector<ResultRow> rows = new Vector<ResultRow>();
    execute(op, params, new RowListener() {
      public void addRecord(ResultRow row) {
        rows.add(row);
      }
    });
    // Rows come back in the order they were pushed; an empty array when none were.
    return rows.toArray(new ResultRow[rows.size()]);
  }

  public ResultRow[] call(String opName, ResultRow params) throws ConnectorException {
    CommandInfo op = operations.get(opName.toLowerCase());
    if (op == null) {
      // An unknown name raises an error rather than returning no rows.
      throw NetsuiteErrorFactory.createException("Core", "The operation {0} was not found.", opName);
    }
    return invoke(op, params);
  }

  public CacheStore getCacheStore() {
    return store;
  }
}
