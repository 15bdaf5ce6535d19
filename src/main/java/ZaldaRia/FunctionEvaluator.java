/*
 * Computes a function's value for one row by turning each argument into text or null and handing
 * the array to FunctionRegistry under the call's name. Nested calls recurse through evaluate and
 * argument. CAST never reaches the registry because it is converted in this class.
 */
package ZaldaRia;

/** Computes a function column for one result row: arguments from the row, literals and parameters, then the registered SQL function. */
class FunctionEvaluator extends AbstractEvaluator
{
  // params/values: the statement's parameter names (with or without '@') and their values.
  @Override
  public String evaluate(ResultRow row, FunctionColumn compound, String[] params, String[] values) throws ConnectorException
  {
    // Only argument 0 and the type token are read here; the length and scale tokens that toSql
    // prints play no part in the computed value.
    if (compound.name.equalsIgnoreCase("CAST")) {
      return cast(argument(row, compound.arguments.get(0), params, values), ((Token)compound.arguments.get(1)).value);
    }
    String[] args = new String[compound.arguments.size()];
    for (int i = 0; i < args.length; i++) {
      args[i] = argument(row, compound.arguments.get(i), params, values);
    }
    return FunctionRegistry.evaluate(compound.name, args);
  }

  private String argument(ResultRow row, Object argument, String[] params, String[] values) throws ConnectorException
  {
    if (argument instanceof FunctionColumn) {
      return evaluate(row, (FunctionColumn)argument, params, values);
    }
    if (argument instanceof SelectColumn) {
      SelectColumn column = (SelectColumn)argument;
      if (column.kind == ColumnKind.Constant) {
        return column.value.value;
      }
      String value = row.getValue(column.name);
      // If a dotted name such as t.col finds no value, the lookup is retried with
      // NameUtils.normalize of the name; a name without a dot just yields null.
      return value != null || column.name.indexOf('.') < 0 ? value : row.getValue(NameUtils.normalize(column.name));
    }
    Token token = (Token)argument;
    if (token.isParameter()) {
      // Names match ignoring a leading @ and case, so token @Id finds the value of params entry
      // "id". values must line up index by index with params.
      String name = token.value.startsWith("@") ? token.value.substring(1) : token.value;
      for (int i = 0; params != null && i < params.length; i++) {
        String param = params[i].startsWith("@") ? params[i].substring(1) : params[i];
        if (param.equalsIgnoreCase(name)) return values[i];
      }
      // A null params array counts as no match, so any parameter token then throws.
      throw new ConnectorException("SqlParser", "No value was given for the parameter " + token.value + ".");
    }
    // An identifier token that compares equal to NULL becomes a Java null; every other token gives
    // its text.
    return token.type == TokenType.Identifier && token.equals("NULL") ? null : token.value;
  }

  // CAST to an integer or floating type gives the number's text; other types keep the value.
  private static String cast(String value, String type) throws ConnectorException
  {
    if (value == null) return null;
    try {
      // bigint and float are renamed to long and double before ValueUtils resolves the type.
      Class target = ValueUtils.typeForName(type.equalsIgnoreCase("bigint") ? "long" : type.equalsIgnoreCase("float") ? "double" : type);
      // Integer targets go through BigDecimal, so "12.7" gives "12" (the fraction is dropped) and
      // "1e2" gives "100".
      if (target == Integer.TYPE || target == Long.TYPE) return String.valueOf(new java.math.BigDecimal(value.trim()).longValue());
      // Double targets give Java's double text: "1e3" becomes "1000.0".
      if (target == Double.TYPE) return String.valueOf(Double.parseDouble(value.trim()));
      // toPlainString keeps the exponent out: "1E+3" gives "1000".
      if (target == java.math.BigDecimal.class) return new java.math.BigDecimal(value.trim()).toPlainString();
    } catch (NumberFormatException e) {
      throw new ConnectorException("CAST", "Unable to convert [" + value + "] to " + type + ".");
    }
    // Types not matched above, such as varchar, return the input text unchanged.
    return value;
  }
}
