package ZaldaRia;

/** Base of the concrete connector classes; it has no members of its own. */
public class BaseConnector {
}
