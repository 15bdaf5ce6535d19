package ZaldaRia;

public class StoredProcExecutor
{
    public static void execute(ExecutionContext context, RequestContext reqContext, String queryString)
            throws ConnectorException
    {
        DbCommand comm = null;
        boolean appParmes = false;
        try
        {
            try
            {
                if(queryString != null && queryString.length() > 0)
                {
                    comm = CommandFactory.fromQuery(queryString);
                    context.prepare(comm);
                    comm.open();
                    appParmes = true;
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
                if(appParmes && comm != null)
                    comm.close();
            }
            catch(Exception e)
            {
            }
            throw thrown;
        }

        Exception exception2 = null;
        try
        {
            if(appParmes && comm != null)
                comm.close();
        }
        catch(Exception e)
        {
            exception2 = e;
        }

        if(exception2 != null)
        {
            throw new ConnectorException("executesp",
                    exception2.getMessage());
        }
    }
}
