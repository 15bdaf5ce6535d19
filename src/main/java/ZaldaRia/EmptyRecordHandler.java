package ZaldaRia;

public class EmptyRecordHandler implements Describable2 {
  public void addRecord(ResultRow row) {
  }
}
