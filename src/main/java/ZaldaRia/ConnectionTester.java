/*
 * Runs a connection test and reports it through the request context. With no connection string the
 * command comes from the context; otherwise it is built from the string, bound, initialized and
 * later disposed here. Either way "result" ends as "true" or "false", and the connection details
 * go to the output.
 */
package ZaldaRia;

/**
 * Validates the connection settings for a connector instance.
 *
 */
public class ConnectionTester
{
    public ConnectionTester()
    {
    }


    /**
     * Tests the connection and stores the result and the connection details
     * in the request context.
     */
    public static void test(
            ExecutionContext ec,
            RequestContext context,
            String connectionString)
        throws ConnectorException
    {
        DbCommand cmd = null;
        boolean cmdInit = false;
        boolean failWithError = false;
        // Stays "false" unless testConnection returns normally.
        String val = "false";
        Exception error = null;
        
        try {
            // With "failwitherror" off, any failure is swallowed and only the "false" result
            // reports it.
            failWithError = StringUtils.toBoolean(context.getProperty("failwitherror"));
            if (connectionString == null || connectionString.length() <= 0) {
                // command is not specified, use default                
                cmd = CommandFactory.createFromContext(context);
            } else {
                // command is specified by user
                cmd = CommandFactory.createFromCommand(connectionString);
                ec.bind(cmd);
                cmd.initialize();
                cmdInit = true;
            }
            
            cmd.testConnection();
            val = "true";
         
        } catch (Exception e) {
            if (failWithError) {
                throw new ConnectorException(
                    "testconnection",
                    e.getMessage());
            }
        } finally {
            context.setProperty("result", val);
            if (cmd != null)
                context.getOutput().setValue("data:connection", cmd.getConnectionInfo(false));
            
            // A dispose failure is held and thrown only after the result and details have been
            // stored.
            try {
                if (cmdInit == true && cmd != null) 
                    cmd.dispose();
            } catch (Exception e) {            
                error = e;
            }
        }
        
        if (error != null) {
            throw new ConnectorException(
                    "testconnection",
                    error.getMessage());
        }
    }
}
