package ZaldaRia;

import java.util.Vector;

/** An XSD simpleType restriction: a FieldDef with its enumeration values. */
public class SimpleTypeDef extends FieldDef {

  /**
   * The restriction's allowed values; empty when none are listed.
   */
  public Vector<String> enumValues = new Vector<String>();
}
