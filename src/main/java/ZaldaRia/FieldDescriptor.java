package ZaldaRia;

/**
 * A column of a result table: its name, display size and java.sql.Types code.
 */
public class FieldDescriptor {
  public String name;
  public int size;
  public int sqlType;

  public FieldDescriptor(String name, int size, int sqlType) {
    this.name = name;
    this.size = size;
    this.sqlType = sqlType;
  }
}
