/*
 * Row listener that ignores every record passed to it.
 */
package ZaldaRia;

public class EmptyRecordHandler implements RowListener {
  public void addRecord(ResultRow row) {
  }
}
