package ZaldaRia;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Helper for returning information about a content source using CONNECTION dynamic variables.
 */

public class MetadataLister {
    /**
     * Enumerate tables in the underlying data source using the given context object.  When
     * connectionString is null or empty, the command is created from the context.
     */
    public static void listTables(ExecutionContext executionContext,
                                  RequestContext context,
                                  String connectionString)
            throws ConnectorException {
        // cmd is closed only when this method opened it; a command taken from the context stays
        // open for its owner.
        DbCommand cmd = null;
        boolean closeCommand = false;
        Exception error = null;

        //=== Retrieve the table information ===
        try {
            try {
                //=== Use a subcommand ===
                if (connectionString != null && connectionString.length() > 0) {
                    cmd = CommandFactory.createForScript(connectionString);
                    executionContext.prepare(cmd);
                    cmd.open();
                    closeCommand = true;
                }
                //=== Lister executed directly by the root connector ===
                else {
                    cmd = CommandFactory.createForContext(context);
                }

                List results = cmd.getRows();

                // sort list of results by tablename
                sortRows(new String[]{"tablename"}, results);

                // write the results to the output set...
                for (Iterator i = results.iterator(); i.hasNext(); ) {
                    // Each row is marked as a table, copied into the context item and pushed, so
                    // output follows tablename order.
                    ResultRow tbl = (ResultRow) i.next();
                    tbl.setValue("type", "table");
                    CommandFactory.copyToItem(tbl, context.getItem());
                    context.setAttribute("table", tbl.getValue("tablename"));
                    context.pushItem();
                }
            }

            //=== Error handling ===
            catch (Exception e) {
                // Any failure, from the command or from the row loop, becomes a gettables
                // ConnectorException; the finally block still runs.
                throw new ConnectorException("gettables", e.getMessage());
            }
        } finally {
            //=== Publish the command's connection ===
            if (cmd != null) {
                // Published even when reading failed, as long as a command was created.
                context.getVariables().set("data:connection", cmd.getConnection(false));
            }
            //=== TERMINATE COMMAND even in error! ===
            try {
                if (closeCommand && cmd != null) {
                    cmd.close();
                }
            } catch (Exception e) {
                // A close failure is held back and thrown after the finally block only when the
                // body succeeded. Otherwise the earlier exception propagates and this one is lost.
                error = e; // save error for later
            }
        }

        //=== Handle post-execution errors later ===
        if (error != null) {
            throw new ConnectorException("gettables", error.getMessage());
        }

    }

    /**
     * sortRows - sorts the rows in a list by the indicated columns
     *
     * @param sortCols - columns to be sorted
     * @param rows     - list to be sorted
     */
    private static void sortRows(String[] sortCols, List rows)
            throws ConnectorException {

        // don't do anything if there isn't any sort columns...
        if (sortCols == null) return;

        // Rows compare column by column, each next column breaking ties. If reading or comparing a
        // value throws, the result so far is kept; that is 0 when the first column fails, so such
        // rows count as equal.
        Collections.sort(rows, new Comparator() {
            public int compare(Object o1, Object o2) {
                int result = 0;
                try {
                    for (int i = 0; i < sortCols.length; i++) {
                        result = ((ResultRow) o1).getValue(sortCols[i])
                                .compareTo(((ResultRow) o2).getValue(sortCols[i]));
                        if (result != 0) return result;
                    }
                } catch (Exception e) {
                    // keep the last comparison result
                }
                return result;
            }
        });

    }

}
