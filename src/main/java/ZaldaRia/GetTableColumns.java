/*
 * Lists a table's columns over a database connection named in the request context and pushes each
 * column as one output row. execute opens the DbCommand if needed and reads either pseudo-columns
 * or system-script-schema columns. It always closes the command, and only then emits the rows.
 */
package ZaldaRia;

import java.util.Iterator;
import java.util.List;

public class GetTableColumns implements CommandInfo 
{
	public String getInfo()
	{
      return "";
	}
	
	public void execute(RequestContext context) throws ConnectorException 
	{
		List<ResultRow> columns = null;
		Exception closeError = null;
    	DbCommand dbc = new DbCommand();
        
		try
		{
            boolean listPseudoCols = false;
            boolean sysResults = true;

	        String connId = context.get(DbCommand.CONNECTION_KEY);
            String table = context.get("query:table");
	
	        // Missing inputs throw plain Exceptions here, which the catch below rewraps with the
	        // "Unable to get table columns." prefix.
	        if (connId == null)
		        throw new Exception ("Connection ID must be specified to get table columns.");
	
            if (table == null)
                throw new Exception ("The table must be specified to get table columns.");
	
            dbc.setConnectionId(connId);
            
            if (!dbc.isOpen())
                dbc.open();           
    	
            // Each flag is read only when its input is present; otherwise the default above
            // stands: false for pseudo-columns, true for sysresults.
            if (context.get("listpseudocolumns") != null)
                listPseudoCols = StringUtils.toBoolean(context.get("listpseudocolumns"), false);

            if (listPseudoCols)
            {
				columns = dbc.getPseudoColumns(table);
            }
            else
            {
                if (context.get("sysresults") != null)
                	sysResults = StringUtils.toBoolean(context.get("sysresults"), false);
                
                // sysresults=false is rejected, and that ConnectorException is itself caught below
                // and rewrapped.
                if (sysResults)
                   columns = dbc.getColumns(table, SchemaKind.kind.SYS_SCRIPT_SCHEMA, true, false);
                else
                   throw new ConnectorException("getTableColumns", "The sysresults input is deprecated.");
            }
                
		}
		catch(Exception e)
		{
			throw NetsuiteErrorFactory.createException("adoGetTableColumns", "Unable to get table columns. {0}", new Object[] {e.getMessage()});
		}
		finally
		{
            // The close runs whether or not opening or reading failed.
            try
            {
            	dbc.close();
            }
	        catch(Exception e)
	        {
                closeError = e; // thrown after the finally, so an error getting the columns is not replaced
            }
		}
		// This is reached only when the try block succeeded, since a failure there is already
		// thrown from the catch. A close failure still fails the request before any row is output.
		if (closeError != null)
			throw new ConnectorException("adoGetTableColumns", closeError.getMessage());
		
        if(columns != null)
        {
        	// Each row's values are added to the current output and pushed, giving one output
        	// record per column. A null list outputs nothing.
        	for (Iterator<ResultRow> i = columns.iterator(); i.hasNext();)
        	{
        		ResultRow column = i.next();
        		
        		context.getOutput().addAll(column);
        		context.pushOutput();
        	}
        }
	}

}
