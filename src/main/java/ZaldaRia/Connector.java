package ZaldaRia;

/** Root of the connector classes; it has no members of its own. */
public abstract class Connector {
}
