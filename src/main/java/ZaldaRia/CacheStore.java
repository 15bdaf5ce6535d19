package ZaldaRia;

import java.util.LinkedHashMap;
import java.util.Vector;

/** The store of named cache entries (_connection, _query, _input...), a meta entry and the list of items of one run. */
public class CacheStore {

  protected LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<String, CacheEntry>();
  protected Vector<CacheEntry> items = new Vector<CacheEntry>();
  protected CacheEntry meta = new CacheEntry();
  protected CacheEntry current;

  // The entry under a name (case-insensitive); created empty on first use.
  public CacheEntry getEntry(String name) {
    String key = name.toLowerCase();
    CacheEntry e = entries.get(key);
    if (e == null) {
      e = new CacheEntry();
      entries.put(key, e);
    }
    return e;
  }

  public void setEntry(String name, CacheEntry entry) {
    entries.put(name.toLowerCase(), entry);
  }

  public CacheEntry getMeta() {
    return meta;
  }

  public CacheEntry createItem() {
    return new CacheEntry();
  }

  public void addItem(CacheEntry item) {
    items.add(item);
  }

  public CacheEntry getCurrent() {
    return current;
  }

  public void setCurrent(CacheEntry entry) {
    current = entry;
  }

  // ---- script engine: output stream, item stack, line status, feed output, run options

  /** Options of a script run: output format, column filtering, named operations and custom formats. */
  public static class Options {
    public String format = "";
    public boolean filterColumns;
    public java.util.Hashtable operations = new java.util.Hashtable();
    public java.util.Hashtable formatters = new java.util.Hashtable();
  }

  /** The session a script runs in. */
  public static class SessionInfo {
    public String id = "";
  }

  public java.io.OutputStream out;
  public DataProviderLogger logger;
  public SessionInfo session = new SessionInfo();
  public Options options = new Options();
  public Executable executable;
  public ServiceHost host;
  public String method = "GET";
  public String scriptPath;

  protected java.util.Stack<CacheEntry> entryStack = new java.util.Stack<CacheEntry>();
  protected Object currentElement;
  protected String currentName;
  protected int currentLine;
  protected int variableCount;
  protected boolean begun;

  // The entry under a name, or null when there is none.
  public CacheEntry findEntry(String name) {
    return entries.get(name.toLowerCase());
  }

  // A new item stored under a name, replacing an earlier one.
  public CacheEntry createItem(String name) {
    CacheEntry e = new CacheEntry();
    e.setName(name);
    setEntry(name, e);
    return e;
  }

  // An item that always stands for the current item.
  public CacheEntry createEntry() {
    return new ForwardingNode(this);
  }

  public CacheEntry getArguments() {
    return getEntry("_input");
  }

  public void pushEntry(CacheEntry entry) {
    entryStack.push(current);
    current = entry;
  }

  public void popEntry() {
    current = entryStack.pop();
  }

  // A name no item uses yet, from a base ("_error" gives "_error1", "_error2"...).
  public String newVariableName(String base) {
    String name;
    do {
      name = base + (++variableCount);
    } while (entries.containsKey(name.toLowerCase()));
    return name;
  }

  public void enterBlock() {
    clearStatus();
  }

  public void clearStatus() {
    currentElement = null;
    currentName = null;
  }

  public void pushElement(Object elementInfo) {
    currentElement = elementInfo;
  }

  public Object getCurrentElement() {
    return currentElement;
  }

  public void setCurrentLine(int line) {
    currentLine = line;
  }

  public int getCurrentLine() {
    return currentLine;
  }

  public java.io.OutputStream openOutput() {
    return out;
  }

  public void setOutput(java.io.OutputStream out) {
    this.out = out;
  }

  // Starts the feed output of this run.
  public void begin() {
    begun = true;
  }

  public void writeName(String name) {
    currentName = name;
  }

  // Emits a copy of an item as a result row: kept in the items and passed to the executable.
  public void writeEntry(CacheEntry entry) throws ConnectorException {
    CacheEntry copy = CacheEntry.copyOf(entry, true);
    addItem(copy);
    if (executable != null) executable.recordOutcome(this, copy);
  }

  public Vector<CacheEntry> getItems() {
    return items;
  }

  public FormatterDefinition findFormatter(String name) {
    return (FormatterDefinition) options.formatters.get(name.toLowerCase());
  }

  /** The query a run belongs to: the stack of running scripts, the columns shared with nested scripts, the target. */
  public static class Query {
    public java.util.Stack<Object> scriptStack = new java.util.Stack<Object>();
    public Vector<String> sharedColumns = new Vector<String>();
    public String target;
  }

  public Query query = new Query();
  protected java.io.OutputStream logStream;

  public CacheEntry getInput() {
    return getEntry("_input");
  }

  public CacheEntry getOutput() {
    return getEntry("_output");
  }

  // Where pushed rows go: the executable, or else this store's items.
  public Executable getParent() {
    if (executable != null) return executable;
    return new Executable() {
      public void recordOutcome(CacheStore store, CacheEntry entry) {
        addItem(CacheEntry.copyOf(entry, true));
      }
    };
  }

  // A store for a nested script run by parent, writing to out and log, sharing this run's logger, host and options.
  public CacheStore createChild(Executable parent, java.io.OutputStream out, java.io.OutputStream log) {
    CacheStore child = new CacheStore();
    child.executable = parent;
    child.out = out;
    child.logStream = log;
    child.logger = logger;
    child.host = host;
    child.method = method;
    child.options = options;
    return child;
  }

  public java.io.OutputStream getLogStream() {
    return logStream;
  }

  public void setLogStream(java.io.OutputStream log) {
    logStream = log;
  }

  // Drops the item stack and status of a run.
  public void clear() {
    entryStack.clear();
    clearStatus();
  }

  // Readies the store for a new run.
  public void prepare() {
    begun = false;
    clearStatus();
  }
}
