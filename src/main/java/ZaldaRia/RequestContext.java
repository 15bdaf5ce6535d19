package ZaldaRia;

/** The request an operation runs in: its inputs (names case-insensitive, '#' names multi-valued), its output row and services. */
public interface RequestContext {

  // The first value of an input, or null.
  String getValue(String name);

  // The index-th (0-based) value of a multi-valued input, or null.
  String getIndexedValue(String name, int index);

  int getCount(String name);

  // Sets a value of the output row being built; a name ending in '#' adds one more value.
  void setOutput(String name, String value);

  // Sends the output row being built on and starts a new one.
  void pushRow() throws ConnectorException;

  // The output row being built.
  ResultRow getItem();

  // All inputs as a row.
  ResultRow getRow();

  Object getService(String name);

  ResultRow createRow();

  // A path made absolute against the request's location.
  String resolvePath(String path);

  // A note for the caller of the request (e.g. a file written), kept apart from the output rows.
  void addMessage(String title, String text);

  default String getInput(String name) { return getValue(name); }
  default String getParam(String name) { return getValue(name); }
  default String getParameter(String name) { return getValue(name); }
  default String getAttribute(String name) { return getValue(name); }
  default String getString(String name) { return getValue(name); }
  default String get(String name) { return getValue(name); }
  default String getProperty(String name) { return getValue(name); }

  default String getIndexedInput(String name, int index) { return getIndexedValue(name, index); }
  default String getIndexedAttribute(String name, int index) { return getIndexedValue(name, index); }
  default String getValueAt(String name, int index) { return getIndexedValue(name, index); }

  default int getInputCount(String name) { return getCount(name); }
  default int inputCount(String name) { return getCount(name); }

  default void setValue(String name, String value) { setOutput(name, value); }
  default void setAttribute(String name, String value) { setOutput(name, value); }
  default void setProperty(String name, String value) { setOutput(name, value); }
  default void set(String name, String value) { setOutput(name, value); }
  default void setOutputValue(String name, String value) { setOutput(name, value); }

  default void push() throws ConnectorException { pushRow(); }
  default void pushItem() throws ConnectorException { pushRow(); }
  default void pushOutput() throws ConnectorException { pushRow(); }
  default void emitRow() throws ConnectorException { pushRow(); }
  default void writeRow() throws ConnectorException { pushRow(); }
  default void writeItem() throws ConnectorException { pushRow(); }
  default void flush() throws ConnectorException { pushRow(); }
  default void commit() throws ConnectorException { pushRow(); }

  default ResultRow getOutput() { return getItem(); }
  default ResultRow getCurrentRow() { return getItem(); }
  default ResultRow getHeaders() { return getRow(); }
  default ResultRow getVariables() { return getItem(); }
}
