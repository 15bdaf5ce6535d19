/*
 * Stores attributes under lower-cased keys in two parallel maps, one for the first spelling and
 * one for the value list, and also serves the script engine as a tree node with parent, children,
 * text and namespaces. Getters go through find, so an unprefixed name can reach a prefixed
 * attribute, and setters funnel into set, where a trailing '#' appends and '#n' addresses one
 * position. copyOf and copyFrom give the copy its own value lists instead of sharing them.
 */
package ZaldaRia;

import java.util.LinkedHashMap;
import java.util.Vector;

/** An item of named, multi-valued attributes (names case-insensitive, value indexes 1-based): the cache and row model. */
public class CacheEntry {

  // lower-case name -> name as first set
  protected LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
  // lower-case name -> values
  protected LinkedHashMap<String, Vector<String>> values = new LinkedHashMap<String, Vector<String>>();
  /**
   * Opaque object carried with the entry; it is only stored and returned.
   */
  protected Object data;

  protected static String keyOf(String name) {
    if (name == null) return "";
    // A trailing '#' is dropped so "tags#" and "Tags" share the key tags; null maps to the empty
    // key.
    if (name.endsWith("#")) name = name.substring(0, name.length() - 1);
    return name.toLowerCase();
  }

  // The values under a name; an unprefixed name also finds the same name under a prefix (netsuite:x for x).
  protected Vector<String> find(String name) {
    String key = keyOf(name);
    Vector<String> v = values.get(key);
    // The fallback accepts only keys whose first colon sits right before the name: "ns:x" matches
    // x, "a:b:x" does not; the first such key in insertion order wins.
    if (v == null && key.indexOf(':') < 0) {
      for (String k : values.keySet()) {
        if (k.endsWith(":" + key) && k.indexOf(':') == k.length() - key.length() - 1) return values.get(k);
      }
    }
    return v;
  }

  public String getValue(String name) {
    Vector<String> v = find(name);
    return v == null || v.size() == 0 ? null : v.elementAt(0);
  }

  public String getValue(String name, int index) {
    return getValueAt(name, index);
  }

  public String getValueAt(String name, int index) {
    Vector<String> v = find(name);
    // Index 1 is the first value; an index outside 1..size yields null rather than throwing.
    return v == null || index < 1 || index > v.size() ? null : v.elementAt(index - 1);
  }

  public int getValueCount(String name) {
    Vector<String> v = find(name);
    return v == null ? 0 : v.size();
  }

  public int getCount(String name) {
    return getValueCount(name);
  }

  public String getAttribute(String name) {
    return getValue(name);
  }

  // Sets a value; a name ending in '#' adds one more value instead.
  public void setValue(String name, String value) throws ConnectorException {
    set(name, value);
  }

  public void setAttribute(String name, String value) throws ConnectorException {
    set(name, value);
  }

  public void put(String name, String value) throws ConnectorException {
    set(name, value);
  }

  public void set(String name, String value) {
    int hash = name.lastIndexOf('#');
    // The '#' must not be the first character: "addr#2" sets the second addr value.
    if (hash > 0 && StringUtils.isInteger(name.substring(hash + 1))) { // name#n sets the n-th value
      setValueAt(name.substring(0, hash), value, Integer.parseInt(name.substring(hash + 1)));
      return;
    }
    String key = keyOf(name);
    Vector<String> v = values.get(key);
    // A plain name discards earlier values by starting a new list, while a trailing '#' adds to
    // the existing one. The spelling recorded first is kept, so setting "NAME" after "name" still
    // lists "name".
    if (v == null || !name.endsWith("#")) {
      v = new Vector<String>();
      values.put(key, v);
      if (!names.containsKey(key)) names.put(key, name.endsWith("#") ? name.substring(0, name.length() - 1) : name);
    }
    v.add(value);
  }

  public void setValueAt(String name, String value, int index) {
    String key = keyOf(name);
    Vector<String> v = values.get(key);
    if (v == null) {
      v = new Vector<String>();
      values.put(key, v);
      names.put(key, name);
    }
    while (v.size() < index) v.add("");
    // Gaps are filled with empty strings: index 3 on an empty list gives "", "", value.
    v.set(index - 1, value);
  }

  public void remove(String name) {
    values.remove(keyOf(name));
    names.remove(keyOf(name));
  }

  public String[] getNames() {
    return names.values().toArray(new String[0]);
  }

  // The names matching a pattern with * and ? wildcards, case-insensitively.
  public Vector<String> getKeys(String pattern) {
    Vector<String> found = new Vector<String>();
    // Keys are already lower case, so lowering the pattern makes the match case-insensitive.
    String p = pattern == null ? "*" : pattern.toLowerCase();
    for (String k : names.keySet()) {
      if (matches(p, k)) found.add(names.get(k));
    }
    return found;
  }

  public Vector<String> findNames(String pattern) {
    return getKeys(pattern);
  }

  static boolean matches(String pattern, String text) {
    // Wildcard match with backtracking: star remembers the last '*' and mark the text position it
    // began at, so on a mismatch the '*' swallows one more character. Example: "n*e" against
    // "name" retries at 'a' and 'm', then matches the final 'e'.
    int p = 0, t = 0, star = -1, mark = 0;
    while (t < text.length()) {
      if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t))) { p++; t++; }
      else if (p < pattern.length() && pattern.charAt(p) == '*') { star = p++; mark = t; }
      else if (star >= 0) { p = star + 1; t = ++mark; }
      else return false;
    }
    while (p < pattern.length() && pattern.charAt(p) == '*') p++;
    return p == pattern.length();
  }

  public void addAll(CacheEntry other) {
    for (String k : other.names.keySet()) {
      if (!names.containsKey(k)) names.put(k, other.names.get(k));
      // Values under a shared name are replaced by a copy of the other entry's list, while this
      // entry keeps its own spelling.
      values.put(k, new Vector<String>(other.values.get(k)));
    }
  }

  public void clear() {
    names.clear();
    values.clear();
  }

  public Object getData() {
    return data;
  }

  public void setData(Object data) {
    this.data = data;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (String k : names.keySet()) sb.append(names.get(k)).append('=').append(values.get(k)).append(' ');
    return sb.toString().trim();
  }

  // ---- script engine: item name, parent, child items, text, namespaces and the rsb tags' accessors

  public String name;
  protected CacheEntry parent;
  protected Vector<CacheEntry> children = new Vector<CacheEntry>();
  protected String text;
  protected LinkedHashMap<String, String> namespaces = new LinkedHashMap<String, String>();
  protected LinkedHashMap<String, String> metaValues = new LinkedHashMap<String, String>();
  protected boolean flagged;
  protected String columns = "*";

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public CacheEntry getParent() {
    return parent;
  }

  public void setParent(CacheEntry parent) {
    this.parent = parent;
  }

  public void setProperty(String name, String value) {
    set(name, value);
  }

  // Sets an attribute without a checked exception (the _log item logs it instead).
  public void logMessage(String name, String value) {
    set(name, value);
  }

  public String getString(String name, boolean create) throws ConnectorException {
    return getValue(name);
  }

  // The value of an attribute, or null when it has none.
  public String findAttribute(String name, boolean create) {
    return getValue(name);
  }

  public String getStringAt(String name, boolean create, int index) throws ConnectorException {
    return getValueAt(name, index);
  }

  public int getInt(String name, boolean create) throws ConnectorException {
    // 0 is the default handed to StringUtils.toInt for this attribute's first value.
    return StringUtils.toInt(getValue(name), 0);
  }

  // A copy of the values under a name, or null when there are none.
  public Vector getList(String name, boolean create) {
    Vector<String> v = find(name);
    // Returns a copy, so callers may change the list without touching the entry.
    return v == null ? null : new Vector<String>(v);
  }

  // Replaces the values under a name; null removes them.
  public void setList(String name, Vector list) {
    remove(name);
    if (list == null) return;
    // Each value is appended through name#; the first call after remove starts a fresh list, and
    // an empty list leaves the name absent.
    for (int i = 0; i < list.size(); i++) set(name + "#", (String) list.elementAt(i));
  }

  public void restoreAttribute(String name, Vector saved) {
    setList(name, saved);
  }

  public boolean hasValue(String name, String value) {
    Vector<String> v = find(name);
    return v != null && v.contains(value);
  }

  public Vector listNames() {
    return new Vector<String>(names.values());
  }

  public java.util.HashMap asMap() {
    java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
    // Only the first value of each attribute is kept, under its recorded spelling.
    for (String k : names.keySet()) map.put(names.get(k), getValue(k));
    return map;
  }

  public String getText(String name, boolean create) {
    // An empty or null name reads the item's own text instead of an attribute.
    return name == null || name.length() == 0 ? text : getValue(name);
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setMeta(String name, String value) {
    metaValues.put(name, value);
  }

  public void declareNamespace(String prefix, String uri) {
    namespaces.put(prefix, uri);
  }

  public java.util.HashMap getNamespaces() {
    return new java.util.HashMap(namespaces);
  }

  // Sets which of the entry's columns it shows (* for all).
  public void applyFilter(String columns) throws ConnectorException {
    setColumns(columns);
  }

  public String getNamespace(String prefix) {
    return namespaces.get(prefix);
  }

  public void addChild(CacheEntry child) {
    // The parent link is set before the child is appended; the child is not taken out of an
    // earlier parent's list.
    child.parent = this;
    children.add(child);
  }

  public void removeChild(String name) throws ConnectorException {
    // Walking backwards lets children be removed without skipping the one that slides into the
    // freed slot.
    for (int i = children.size() - 1; i >= 0; i--) {
      if (StringUtils.sameText(children.elementAt(i).name, name)) children.remove(i);
    }
  }

  public CacheEntry getChild(String name, boolean create) throws ConnectorException {
    for (CacheEntry c : children) {
      if (StringUtils.sameText(c.name, name)) return c;
    }
    // With create, a missing child is made, named and attached as the last child.
    if (!create) return null;
    CacheEntry c = new CacheEntry();
    c.name = name;
    addChild(c);
    return c;
  }

  // Adds a child item; without append it replaces the children of the same name.
  public void putChild(CacheEntry child, boolean append) throws ConnectorException {
    // Without append, every child whose name matches by sameText goes before the new one is added
    // at the end.
    if (!append) removeChild(child.name);
    addChild(child);
  }

  // The child items of a name ("*" or null: all).
  public Vector listChildren(String name, boolean create) {
    Vector<CacheEntry> found = new Vector<CacheEntry>();
    for (CacheEntry c : children) {
      if (name == null || name.equals("*") || StringUtils.sameText(c.name, name)) found.add(c);
    }
    return found;
  }

  public void setItems(Vector items) {
    children.clear();
    // Each item is re-parented to this entry through addChild.
    for (int i = 0; i < items.size(); i++) addChild((CacheEntry) items.elementAt(i));
  }

  // Copies the attributes (and, when deep, the child items) of another item into this one.
  public void copyFrom(CacheEntry from, boolean deep) {
    Vector names = from.listNames();
    for (int i = 0; i < names.size(); i++) {
      String n = (String) names.elementAt(i);
      // setList replaces any values this entry already had under the same name.
      setList(n, from.getList(n, false));
    }
    // Text is taken only when this entry has none of its own.
    if (text == null) text = from.getText(null, false);
    if (deep) {
      Vector kids = from.listChildren(null, false);
      // Children are deep-copied recursively, so the copy shares no child objects with the source.
      for (int i = 0; i < kids.size(); i++) addChild(copyOf((CacheEntry) kids.elementAt(i), true));
    }
  }

  public static CacheEntry copyOf(CacheEntry from, boolean deep) {
    CacheEntry copy = new CacheEntry();
    copy.name = from.name;
    copy.flagged = from.flagged;
    // Name and flag are copied here; namespaces, meta values, columns and data stay at their
    // defaults.
    copy.copyFrom(from, deep);
    return copy;
  }

  // Clears one attribute, or all of them when name is null.
  public void reset(String name) {
    if (name == null) clear();
    else remove(name);
  }

  public boolean isFlagged() {
    return flagged;
  }

  public void setFlagged(boolean flagged) {
    this.flagged = flagged;
  }

  public void setColumns(String columns) {
    this.columns = columns;
  }
}
