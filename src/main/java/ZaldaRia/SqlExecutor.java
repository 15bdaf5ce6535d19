package ZaldaRia;

import java.util.List;

/**
 * Runs the script operation's statement (INSERT, UPDATE, DELETE, or any statement DbCommand runs) over a command
 * from the connection string or from the request; writes "rows" (the rows affected) and the returned values.
 */
public class SqlExecutor
{
    /**
     * A command made from the connection string is opened here and closed in finally; one taken
     * from the request is left open.
     */
    public static void execute(ExecutionContext context, RequestContext reqContext, String connectionString)
            throws ConnectorException
    {
        DbCommand comm = null;
        boolean opened = false;
        try
        {
            if(connectionString != null && connectionString.length() > 0)
            {
                comm = CommandFactory.fromConnectionString(connectionString);
                context.prepare(comm);
                comm.open();
                opened = true;
            }
            else
                comm = CommandFactory.fromRequest(reqContext);

            JdbcResultSet rs = comm.executeSql(reqContext.getValue("query"), CommandFactory.getParameters(reqContext), 0);
            List<ResultRow> rows = rs.rows;
            // All rows but the last are pushed here; the last is pushed together with "rows", so
            // no rows still push one row with rows 0.
            if(rows != null)
                for(int i = 0; i < rows.size() - 1; i++)
                {
                    CommandFactory.copyToItem(rows.get(i), reqContext.getItem());
                    reqContext.pushRow();
                }
            if(rows != null && rows.size() > 0)
                CommandFactory.copyToItem(rows.get(rows.size() - 1), reqContext.getItem());
            reqContext.setOutput("rows", String.valueOf(rows == null ? 0 : rows.size()));
            reqContext.pushRow();
        }
        catch(ConnectorException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            // Other failures become ConnectorException with code "executesql".
            throw new ConnectorException("executesql", e.getMessage());
        }
        finally
        {
            if(opened)
                comm.close();
        }
    }
}
