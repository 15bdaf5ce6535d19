/*
 * Runs a single SQL statement as a command, and describes its inputs and outputs in the rsb:info
 * markup that getInfo returns.
 */
package ZaldaRia;

public class ExecuteSqlCommand extends ExecutionContext implements CommandInfo {

	/**
	 * The numbered inputs paramname#, paramvalue# and paramtype# describe statement parameters as
	 * parallel sets. The whole string is fixed.
	 */
	public String getInfo() {
		return "<rsb:info desc='Execute a statement - INSERT, UPDATE or DELETE.'>" + 
					"<input name='connection' desc='The connection string to connect to the data source. This syntax of the connection string is same as the SQL syntax.' req='true' source='provider_conn'/>" + 
					"<input name='query' desc='The statement to be executed.' req='true'/>" + 
					"<input name='param:*' desc='The parameters for the Query. It is not recommended to use this style of input for Java editions.'/> \r\n" + 
					"<input name='paramname#' " + " desc='The name of the parameter.'/> \r\n" + 
					"<input name='paramvalue#' desc='The value of the parameter.'/> \r\n" + 
					"<input name='paramtype#' " + " desc='The type of the parameter.'/>" + 
					"<output name='rows' desc='The number of rows affected by the statement.'/>" + 
					"<output name='*' desc='The other values returned by the statement. E.g. the Id in case of an insert.'/>" + 
					"</rsb:info>";
	}

	/**
	 * The statement itself is run by SqlExecutor, which receives this command and the request
	 * context; only the connection input is read here.
	 */
	public void execute(RequestContext ctx) throws ConnectorException {
		SqlExecutor.execute(this, ctx, ctx.getInput("connection"));
	}
}
