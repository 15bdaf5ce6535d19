package ZaldaRia;

/**
 * Told when a session changes one of its MySQL variables.
 */
interface SessionVariableListener
{
    void variableChanged(String sessionId, String name, String value);
}
