package ZaldaRia;

/**
 * A ResultRow that adds no fields or behavior of its own.
 */
public class EmptyRecord extends ResultRow{
  public EmptyRecord() {

  }
}
