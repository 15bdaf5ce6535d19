package ZaldaRia;

import java.util.Vector;

/** An XSD complexType: a FieldDef with its element and attribute members. */
public class ComplexTypeDef extends FieldDef {

  /**
   * Element members and attribute members are kept in separate lists.
   */
  public Vector elements = new Vector();
  public Vector attributes = new Vector();
}
