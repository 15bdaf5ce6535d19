package ZaldaRia;

/** A registered operation: the class that runs it. */
public class OperationEntry {

  private final String className;

  public OperationEntry(String className) {
    this.className = className;
  }

  public String getClassName() {
    return className;
  }
}
