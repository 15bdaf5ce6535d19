/*
 * Runs the stored procedure named by the request's "procedure" value and writes its results back
 * into the request context. A non-empty connection string yields a command that is prepared,
 * opened and later closed here; otherwise the command comes from the request and is left open.
 * Failures surface as ConnectorException with the original message.
 */
package ZaldaRia;

public class StoredProcExecutor
{
    public static void execute(ExecutionContext context, RequestContext reqContext, String connectionString)
            throws ConnectorException
    {
        DbCommand comm = null;
        boolean opened = false;
        try
        {
            try
            {
                if(connectionString != null && connectionString.length() > 0)
                {
                    comm = CommandFactory.fromConnectionString(connectionString);
                    context.prepare(comm);
                    comm.open();
                    // Only a command opened here is closed here; the flag leaves request-supplied
                    // commands untouched.
                    opened = true;
                }
                else
                    comm = CommandFactory.fromRequest(reqContext);

                CommandFactory.writeResults(CommandFactory.executeProcedure(comm, reqContext.getValue("procedure"),
                        CommandFactory.getParameters(reqContext), 4), reqContext);
            }
            catch(Exception exception)
            {
                throw new ConnectorException("executesp", exception.getMessage());
            }
        }
        catch(Throwable thrown)
        {
            // Release the command without hiding the original failure.
            try
            {
                if(opened && comm != null)
                    comm.close();
            }
            catch(Exception e)
            {
            }
            // Rethrowing the Throwable compiles because the try block can only throw
            // ConnectorException or unchecked exceptions.
            throw thrown;
        }

        Exception closeError = null;
        try
        {
            if(opened && comm != null)
                comm.close();
        }
        catch(Exception e)
        {
            closeError = e;
        }

        // A close failure after a successful run is reported rather than ignored.
        if(closeError != null)
        {
            throw new ConnectorException("executesp",
                    closeError.getMessage());
        }
    }
}
