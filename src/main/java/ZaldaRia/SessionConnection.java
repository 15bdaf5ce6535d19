package ZaldaRia;

/**
 * The client session that owns a set of session variables.
 */
interface SessionConnection
{
    String getSessionId();
}
