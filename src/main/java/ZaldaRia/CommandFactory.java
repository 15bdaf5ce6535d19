package ZaldaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the DbCommand of a script operation, from a connection string or from the request's connection inputs,
 * and runs stored procedures through it.
 */
public class CommandFactory {

  /** A command over a connection string (Name=Value;...). */
  public static DbCommand fromConnectionString(String connectionString) throws Exception {
    return new DbCommand(connectionString);
  }

  /**
   * These three only forward to fromConnectionString, as the context forms below forward to
   * fromRequest.
   */
  public static DbCommand createFromCommand(String connectionString) throws Exception { return fromConnectionString(connectionString); }
  public static DbCommand fromSql(String connectionString) throws Exception { return fromConnectionString(connectionString); }
  public static DbCommand createForScript(String connectionString) throws Exception { return fromConnectionString(connectionString); }

  /** A command over the request's "connection" input, or over its inputs that are connection properties. */
  public static DbCommand fromRequest(RequestContext context) throws Exception {
    // A non-empty "connection" input wins, and all other inputs are then ignored.
    String connection = context.getValue("connection");
    if (!StringUtils.isNullOrEmpty(connection))
      return fromConnectionString(connection);
    DbCommand command = new DbCommand();
    java.util.Map<String, String> known = DbCommand.knownProperties();
    // Only inputs whose normalized name is a known connection property are copied. setSetting gets
    // the input's own name.
    for (String name : context.getRow().getNames())
      if (known.containsKey(DbCommand.normalize(name)))
        command.setSetting(name, context.getValue(name));
    return command;
  }

  public static DbCommand createFromContext(RequestContext context) throws Exception { return fromRequest(context); }
  public static DbCommand fromContext(RequestContext context) throws Exception { return fromRequest(context); }
  public static DbCommand createForContext(RequestContext context) throws Exception { return fromRequest(context); }

  /** The request's parameters: param:NAME inputs, and paramname#/paramvalue# pairs. */
  public static List<CommandParameter> getParameters(RequestContext context) {
    List<CommandParameter> params = new ArrayList<CommandParameter>();
    for (String name : context.getRow().getNames())
      if (name.toLowerCase().startsWith("param:"))
        params.add(new CommandParameter(name.substring(6), context.getValue(name)));
    // Indexed pairs come after the param: inputs. A paramtype# value replaces the default type
    // "String".
    for (int i = 0; i < context.getCount("paramname#"); i++) {
      CommandParameter value = new CommandParameter(context.getIndexedValue("paramname#", i), context.getIndexedValue("paramvalue#", i));
      if (context.getIndexedValue("paramtype#", i) != null)
        value.typeName = context.getIndexedValue("paramtype#", i);
      params.add(value);
    }
    return params;
  }

  /** Runs a stored procedure (commandType 4, as ADO's StoredProcedure) with the parameters as its inputs. */
  public static List<ResultRow> executeProcedure(DbCommand command, String procedure, List<CommandParameter> params, int commandType) throws Exception {
    ResultRow inputs = new ResultRow();
    for (CommandParameter p : params)
      inputs.setValue(p.name.startsWith("@") ? p.name.substring(1) : p.name, p.value == null ? null : p.value.toString());
    return command.runOperation(procedure, inputs);
  }

  /** Writes each result row to the request's output. */
  public static void writeResults(List<ResultRow> rows, RequestContext context) throws ConnectorException {
    for (ResultRow row : rows) {
      copyToItem(row, context.getItem());
      context.pushRow();
    }
  }

  public static void copyToItem(ResultRow row, ResultRow item) {
    for (String name : row.getNames())
      item.setValue(name, row.getValue(name));
  }
}
