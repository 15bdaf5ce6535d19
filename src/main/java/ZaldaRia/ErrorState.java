package ZaldaRia;

import java.util.Vector;

/**
 * How a script reports the failures of nested scripts: suppressed, or aggregated as warnings.
 */
public class ErrorState
{
    public boolean aggregate;
    public boolean suppressed;

    public boolean isSuppressed()
    {
        return suppressed;
    }

    /** Logs each aggregated failure as a warning. */
    public void reportWarnings(CacheStore store, Vector warnings)
    {
        if (store.logger == null) return;
        for (int i = 0; i < warnings.size(); i++)
            store.logger.logMessage("warning", String.valueOf(warnings.elementAt(i)));
    }
}
