package ZaldaRia;

/**
 * Receives result rows.
 */
public interface ResultListener {
    /**
     * Receives the rows of a result as one array per call.
     */
    void onRows(ResultRow[] result);
}
