/*
 * Models one parsed SQL function call as a tree whose arguments may be plain columns, constants,
 * raw tokens or further FunctionColumns. toSql and formatArgument call each other to print nested
 * calls, copy clones the tree, and getChildren hands the column-typed arguments to whoever walks
 * the select list. A name ending in _DISTINCT and the name CAST are the two shapes toSql prints
 * specially.
 */
package ZaldaRia;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** A function call in a select list or a condition: its name and its arguments (columns, tokens, nested functions). */
public class FunctionColumn extends SelectColumn
{
  /**
   * Holds SelectColumn, FunctionColumn or Token objects in call order; for CAST the positions are
   * fixed as value, type token, length token and scale token.
   */
  public Vector<Object> arguments = new Vector<Object>();

  public FunctionColumn(String name)
  {
    super(name);
    this.kind = ColumnKind.Formula;
  }

  // The column arguments (nested functions included), as the alias builder walks them.
  public List<SelectColumn> getChildren()
  {
    List<SelectColumn> children = new ArrayList<SelectColumn>();
    for (Object argument : this.arguments) {
      // Tokens such as literals and parameters are left out, so CAST's type, length and scale
      // never show up among the children.
      if (argument instanceof SelectColumn) children.add((SelectColumn)argument);
    }
    return children;
  }

  @Override
  public SelectColumn copy()
  {
    FunctionColumn function = new FunctionColumn(this.name);
    function.alias = this.alias;
    function.token = this.token;
    copyTo(function);
    for (Object argument : this.arguments) {
      // Column arguments are copied recursively so the copy can be changed on its own; Token
      // arguments are shared between the original and the copy.
      function.arguments.add(argument instanceof SelectColumn ? ((SelectColumn)argument).copy() : argument);
    }
    return function;
  }

  public String toSql(SqlDialect dialect)
  {
    StringBuilder builder = new StringBuilder();
    // A _DISTINCT suffix is turned into the DISTINCT keyword: COUNT_DISTINCT over column a prints
    // COUNT(DISTINCT a), with a quoted by the dialect.
    boolean distinct = this.name.toUpperCase().endsWith("_DISTINCT");
    boolean cast = this.name.equalsIgnoreCase("CAST");
    builder.append(distinct ? this.name.substring(0, this.name.length() - "_DISTINCT".length()) : this.name).append("(");
    if (distinct) builder.append("DISTINCT ");
    for (int i = 0; i < this.arguments.size(); i++) {
      // The loop stops at the second CAST argument because tokens 1 to 3 are the type, length and
      // scale, where "-1" means absent. For example, VARCHAR, 20, -1 prints AS VARCHAR(20), and
      // DECIMAL, 10, 2 prints AS DECIMAL(10, 2).
      if (cast && i == 1) {
        // CAST(x AS type[(length[, scale])])
        builder.append(" AS ").append(((Token)this.arguments.get(1)).value);
        String length = ((Token)this.arguments.get(2)).value;
        String scale = ((Token)this.arguments.get(3)).value;
        if (!length.equals("-1")) {
          builder.append("(").append(length);
          if (!scale.equals("-1")) builder.append(", ").append(scale);
          builder.append(")");
        }
        break;
      }
      if (i > 0) builder.append(", ");
      builder.append(formatArgument(this.arguments.get(i), dialect));
    }
    return builder.append(")").toString();
  }

  private static String formatArgument(Object argument, SqlDialect dialect)
  {
    if (argument instanceof FunctionColumn) {
      return ((FunctionColumn)argument).toSql(dialect);
    }
    if (argument instanceof SelectColumn) {
      SelectColumn column = (SelectColumn)argument;
      if (column.kind == ColumnKind.Constant) {
        return TokenReader.formatValue(column.value, dialect);
      }
      // A column with a table is qualified unless its name already holds a dot, and the joined
      // "table.name" text goes to dialect.quote as one string.
      if (column.table != null && column.name.indexOf('.') < 0) {
        return dialect.quote(column.table + "." + column.name);
      }
      // A bare * stays unquoted, so COUNT(*) prints as written.
      return column.name.equals("*") ? "*" : dialect.quote(column.name);
    }
    // Any argument that is not a column is a Token: a literal or a parameter, formatted for the
    // dialect.
    return TokenReader.formatValue((Token)argument, dialect);
  }

  public static String defaultAlias(FunctionColumn function)
  {
    return ValueUtils.toAlias(function);
  }
}
