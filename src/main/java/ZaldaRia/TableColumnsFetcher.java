/*
 * Emits one output row for each visible column of the table named in the request. Given SQL builds
 * and runs a command and registers it in the context. Empty or null SQL takes the command from the
 * request context instead. The listpseudocolumns parameter chooses pseudo columns over the full
 * schema columns. Every failure is rethrown as a ConnectorException tagged "gettablecolumns".
 */
package ZaldaRia;

import java.util.Iterator;
import java.util.List;

public class TableColumnsFetcher {

	public static void fetchTableColumns(ExecutionContext context, RequestContext connection, String sql) throws ConnectorException {
		DbCommand command = null;
		boolean commandExecuted = false;
		Exception execError = null;
		
		try
		{
			// Only this branch runs a command and sets commandExecuted, so only a command built
			// here is closed in the finally block.
			if(sql != null && sql.length() > 0)
			{
				// Create the command object
				command = CommandFactory.fromSql(sql);
				context.setCommand(command);
				// Execute the sql against the command object
				command.execute();
				commandExecuted = true;
			}
			else {
				command = (DbCommand)CommandFactory.fromContext(connection);
			}
	
			// Pseudo columns are listed through a separate call
			boolean omitExtra = StringUtils.toBoolean(connection.getParameter("listpseudocolumns"), false);
			List columns = null;
			if (omitExtra) {
				columns = command.getPseudoColumns(connection.getParameter("table"));
			}
			else
				columns = command.getColumns(connection.getParameter("table"), SchemaKind.kind.ADO_NET_SCHEMA, true, true);
	
			for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
				ResultRow column = (ResultRow) iterator.next();
				addColumnInfo(connection, column);
			}
			
		}
		catch(Exception ex)
		{
			// Any failure, including one from addColumnInfo, is rewrapped and keeps only the
			// original message.
			throw new ConnectorException("gettablecolumns", ex.getMessage());
		}
		finally
		{
			try 
			{
				if(commandExecuted && command != null)
					command.close();
			} catch(Exception ex) {
				// A close failure is thrown after the finally block only when the body succeeded.
				// Otherwise the earlier exception propagates and this one is lost.
				execError = ex;
			}
		}
		
		if(execError != null)
			throw new ConnectorException("gettablecolumns", execError.getMessage());
	}

	private static void addColumnInfo(RequestContext Connection, ResultRow queryColInfo)
			throws ConnectorException {
		// Columns whose IsHidden is "true", in any case, produce no row.
		if (queryColInfo.get("IsHidden").toString().toLowerCase().equals("true"))
			return;

		Connection.setOutput("type", queryColInfo.get("type"));
		Connection.setOutput("columnname", queryColInfo.get("COLUMN_NAME").toString());
		Connection.setOutput("datatype", queryColInfo.get("TYPE_NAME").toString());
		Connection.setOutput("ordinal", queryColInfo.get("ORDINAL_POSITION").toString());
		// The key looked up is "ISKEY", not the mixed-case form used by the neighbouring keys.
		Connection.setOutput("iskey", queryColInfo.get("IsKey".toUpperCase()).toString());
		Connection.setOutput("tablename", queryColInfo.get("TABLE_NAME").toString());
		Connection.setOutput("columnsize", queryColInfo.get("COLUMN_SIZE").toString());
		// Only the exact string "YES" maps to "true". Anything else, including "yes", gives
		// "false".
		Connection.setOutput("isnullable", queryColInfo.get("IS_NULLABLE").toString()
				.equals("YES") ? "true" : "false");
		Connection.setOutput("isreadonly", queryColInfo.get("IsReadOnly").toString());

		Connection.setOutput("description", StringUtils.valueOrDefault(queryColInfo.get("REMARKS"), ""));

		Connection.setOutput("scale", queryColInfo.get("NumericScale").toString());

		Connection.setOutput("precision", queryColInfo.get("NumericPrecision").toString());

		Connection.setOutput("info:required", queryColInfo.get("info:required"));
		
		// Copy the rest of the columns that start with "other:"
		String[] otherColumns = queryColInfo.getMatchingNames("other:*");
		for(int x = 0; x < otherColumns.length; x++) {
			Connection.setOutput(otherColumns[x], queryColInfo.get(otherColumns[x]));
		}

		Connection.emitRow();
	}

}
