package ZaldaRia;

/**
 * Combines Invocable and MessageWriter and declares no members of its own.
 */
public interface NetsuiteConnector extends Invocable, MessageWriter {
}
