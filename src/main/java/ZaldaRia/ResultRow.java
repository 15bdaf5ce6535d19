/*
 * Gives a CacheEntry a row-style interface: every getter, setter, removal and name lookup is
 * passed on to the entry, and many methods are plain aliases of one another. Value indexes are the
 * one thing changed on the way, shifted by one before they reach the entry.
 */
package ZaldaRia;

import java.util.Vector;

/** A row of named, multi-valued values (names case-insensitive, value indexes 0-based), kept in a CacheEntry. */
public class ResultRow {

  /**
   * All state lives in this entry, so two rows built over the same entry see each other's changes.
   */
  protected CacheEntry entry;

  public ResultRow() {
    this(new CacheEntry());
  }

  public ResultRow(CacheEntry entry) {
    this.entry = entry;
  }

  public String getValue(String name) {
    return entry.getValue(name);
  }

  /**
   * get, getField and getString all end in getValue, so lookup behaviour changes only there or in
   * the entry.
   */
  public String get(String name) {
    return getValue(name);
  }

  public String getField(String name) {
    return getValue(name);
  }

  public String getString(String name) {
    return getValue(name);
  }

  public String getValueAt(String name, int index) {
    // Adds one to turn the row's 0-based index into the entry's, so getValueAt("x", 0) asks the
    // entry for position 1.
    return entry.getValueAt(name, index + 1);
  }

  public String getAt(String name, int index) {
    return getValueAt(name, index);
  }

  public String getListValue(String name, int index) {
    return getValueAt(name, index);
  }

  public int getValueCount(String name) {
    return entry.getValueCount(name);
  }

  public int count(String name) {
    return getValueCount(name);
  }

  public int countValues(String name) {
    return getValueCount(name);
  }

  public int getCount(String name) {
    return getValueCount(name);
  }

  // Sets a value; a name ending in '#' adds one more value instead.
  public void setValue(String name, String value) {
    entry.set(name, value);
  }

  public void set(String name, String value) {
    setValue(name, value);
  }

  public void setValueAt(String name, String value, int index) {
    // Shifted by one like getValueAt, so a read and a write at the same row index touch the same
    // value.
    entry.setValueAt(name, value, index + 1);
  }

  public void setAt(String name, String value, int index) {
    setValueAt(name, value, index);
  }

  public void remove(String name) {
    entry.remove(name);
  }

  public String[] getNames() {
    return entry.getNames();
  }

  public String[] getKeys() {
    return getNames();
  }

  public String[] getColumnNames() {
    return getNames();
  }

  public String[] findNames(String pattern) {
    Vector<String> found = entry.getKeys(pattern);
    return found.toArray(new String[found.size()]);
  }

  public String[] findKeys(String pattern) {
    return findNames(pattern);
  }

  public String[] getMatchingNames(String pattern) {
    return findNames(pattern);
  }

  public void addAll(ResultRow other) {
    // Reads other.entry directly, so a null other throws NullPointerException.
    entry.addAll(other.entry);
  }

  public String toString() {
    return entry.toString();
  }
}
