package ZaldaRia;

/** The shape of a column listing: the script engine's own schema rows or the ADO.NET GetSchema("Columns") rows. */
public class SchemaKind {

  /**
   * Which of the two column-row shapes a listing uses.
   */
  public enum kind { SYS_SCRIPT_SCHEMA, ADO_NET_SCHEMA }
}
