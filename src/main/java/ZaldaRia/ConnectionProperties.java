package ZaldaRia;

/** Names of connection settings the commands pass on to their sub-operations. */
public class ConnectionProperties {

  public static final String CONNECTION_OBJECT = "connectionobject";
}
