/*
 * Turns the right side of a WHERE condition into a typed value, and checks or qualifies the column
 * names of a parsed SELECT against table schemas, given as rows with columnname and datatype.
 * Checking throws ConnectorException for an unknown column but always accepts savedsearchid and
 * pushexactnetsuiteaggregates; qualifying rewrites names in place to Table.Column across the
 * select list, WHERE, ORDER BY and GROUP BY. collectColumnNames gathers the distinct column names
 * nested in a function's arguments.
 */
package ZaldaRia;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SqlExpressionUtil {
	public static String evaluateToString(
			Condition expression,
			List<CommandParameter> parameters) throws ConnectorException {
		// No columns are passed, so no column check runs and the type lookup gets null; the cast
		// holds only if coerceValue then returns a String.
		return (String) evaluateValue(expression, parameters,
				null, null);
	}

	public static Object evaluateWithColumns(
			Condition expression,
			List<CommandParameter> parameters, List<ResultRow> columns)
			throws ConnectorException {
		return evaluateValue(expression, parameters, columns,
				null);
	}

	public static Object evaluateValue(
			Condition expression,
			List<CommandParameter> parameters, List<ResultRow> columns,
			String format) throws ConnectorException {
		// Names are stored as given, so the lookup by expression.left.value is case-sensitive;
		// Hashtable rejects null, so a row whose getString gives null makes put throw
		// NullPointerException.
		Map<String, String> columnTypes = new Hashtable<String, String>();
		if (columns != null) {
			for (int i = 0; i < columns.size(); i++) {
				columnTypes.put(
						columns.get(i)
								.getString("columnname"),
						columns.get(i)
								.getString("datatype"));
			}
			// The left side must name a known column before any value is produced.
			checkColumn(expression.left.value, columns);
		}
		String literal = expression.value.value;
		// A parameter reference takes the matching parameter's value when one is found and is
		// non-null; otherwise the reference text stays as literal.
		if ((expression.value.isParameter())
				&& (parameters != null)) {
			CommandParameter parameter = ValueUtils
					.findByName(parameters,
							expression.value.value);
			if ((parameter != null) && (parameter.value != null)) {
				// Without columns, or for a string-typed parameter, the value goes on as text to
				// the shared coercion below; otherwise it is coerced at once and quote stripping
				// is skipped.
				if ((columns == null)
						|| (parameter.typeName.toLowerCase().equals("string"))) {
					literal = parameter.value.toString();
				} else {
					String text = parameter.value.toString();
					return ValueUtils.coerceValue(text,
							columnTypes
									.get(expression.left.value),
							format);
				}
			}
		}
		// Only a literal written in the SQL loses one pair of matching quotes, e.g. 'abc' becomes
		// abc; a parameter value keeps any quotes it has.
		if (!expression.value.isParameter() && (((literal.startsWith("'")) && (literal.endsWith("'")))
				|| ((literal.startsWith("\"")) && (literal.endsWith("\""))))) {
			literal = literal.substring(1, literal.length() - 1);
		}
		return ValueUtils.coerceValue(
				literal,
				columnTypes
						.get(expression.left.value), format);
	}

	/** A column the table does not have (nor a pseudo column of ConnectorConfig) is the SQL engine's error. */
	public static void checkColumn(String name, List<ResultRow> columns) throws ConnectorException {
		// Drops any qualifier, e.g. Invoice.Amount gives Amount; an undotted name gives itself
		// because lastIndexOf returns -1.
		String bare = name.substring(name.lastIndexOf('.') + 1);
		if (bare.equalsIgnoreCase("savedsearchid") || bare.equalsIgnoreCase("pushexactnetsuiteaggregates"))
			return;
		// Matching ignores case.
		for (ResultRow column : columns)
			if (bare.equalsIgnoreCase(column.getValue("columnname")))
				return;
		throw new ConnectorException("SQLParserUtil", "Invalid column name: " + bare + ". Column not found in the table schema.");
	}

	/** Checks the columns a statement names (its select list, INSERT or SET columns, and WHERE). */
	public static void checkColumns(SelectStatement statement, List<ResultRow> columns) throws ConnectorException {
		// Wildcards such as * or t.*, and items whose kind is not Column, are not checked.
		for (SelectColumn column : statement.columns)
			if (column.kind == ColumnKind.Column && !column.name.endsWith("*"))
				checkColumn(column.name, columns);
		checkCriteriaColumns(statement.where, columns);
	}

	/**
	 * Checks the columns a join names (its select list, their function arguments and the WHERE) against their tables'
	 * columns (tables: by table name in lower case) and names each Table.Column: an alias names its table, a column
	 * without one is the first table's that has it, the FROM table's before the joined ones. The columns of ORDER BY and
	 * GROUP BY are named so too (not checked: they may name the select list's labels).
	 */
	public static void checkColumns(SelectStatement statement, Map<String, List<ResultRow>> tables) throws ConnectorException {
		// Select list first, then WHERE; both rewrite names in place.
		for (SelectColumn column : statement.columns)
			qualify(statement, column, tables);
		qualifyCriteria(statement, statement.where, tables);
		// ORDER BY and GROUP BY pass check false, so a name no table has, such as a select label,
		// stays unchanged instead of throwing.
		for (OrderByItem item : statement.orderBy) {
			String name = item.token.type == TokenType.Identifier ? qualified(statement, item.name, tables, false) : null;
			if (name != null)
				item.name = name;
		}
		for (Token column : statement.groupBy) {
			String name = column.type == TokenType.Identifier ? qualified(statement, column.value, tables, false) : null;
			if (name != null)
				column.value = name;
		}
	}

	private static void qualify(SelectStatement statement, SelectColumn column, Map<String, List<ResultRow>> tables) throws ConnectorException {
		if (column instanceof FunctionColumn) {
			for (Object argument : ((FunctionColumn) column).arguments)
				if (argument instanceof SelectColumn)
					qualify(statement, (SelectColumn) argument, tables);
		} else if (column.kind == ColumnKind.Column && !column.name.endsWith("*")) {
			// On a match column.table gets the part before the last dot, e.g. Invoice.Amount sets
			// table Invoice.
			String name = qualified(statement, column.name, tables, true);
			if (name != null) {
				column.name = name;
				column.table = name.substring(0, name.lastIndexOf('.'));
			}
		}
	}

	private static void qualifyCriteria(SelectStatement statement, Criteria where, Map<String, List<ResultRow>> tables) throws ConnectorException {
		if (where instanceof LogicalExpression) {
			qualifyCriteria(statement, ((LogicalExpression) where).left, tables);
			qualifyCriteria(statement, ((LogicalExpression) where).right, tables);
		} else if (where instanceof Condition) {
			Condition condition = (Condition) where;
			// Left operands are checked and qualified; right-side identifiers are only qualified,
			// never checked.
			String name = condition.leftFunction == null && condition.left.type == TokenType.Identifier ? qualified(statement, condition.left.value, tables, true) : null;
			if (name != null)
				condition.left.value = name;
			name = condition.rightFunction == null && condition.value.type == TokenType.Identifier ? qualified(statement, condition.value.value, tables, false) : null;
			if (name != null)
				condition.value.value = name;
		}
	}

	/** Table.Column of a column of the join; null when no table has it (checked: an error unless a pseudo column) or its table is not in the join. */
	private static String qualified(SelectStatement statement, String name, Map<String, List<ResultRow>> tables, boolean check) throws ConnectorException {
		String bare = name.substring(name.lastIndexOf('.') + 1);
		List<String> names = new java.util.ArrayList<String>();
		// A dotted name searches only the table its prefix resolves to; a bare name, or one
		// starting with a dot, searches the FROM table, then each joined table in order, and the
		// first that has the column wins.
		if (name.indexOf('.') > 0)
			names.add(statement.resolveName(name.substring(0, name.lastIndexOf('.'))));
		else {
			names.add(statement.tableName);
			for (JoinClause join : statement.joins)
				names.add(join.table);
		}
		for (String table : names) {
			List<ResultRow> columns = tables.get(table.toLowerCase());
			// A table with no schema stops the search with null, even if a later table has the
			// column.
			if (columns == null)
				return null;
			for (ResultRow column : columns)
				if (bare.equalsIgnoreCase(column.getValue("columnname")))
					return table + "." + bare;
		}
		// The first table's schema is known here, since a missing one returned earlier;
		// checkColumn either accepts a pseudo column or throws.
		if (check)
			checkColumn(bare, tables.get(names.get(0).toLowerCase()));
		return null;
	}

	/** Checks the columns of the statement in the query input (INSERT, UPDATE), if there is one. */
	public static void checkColumns(String sql, List<ResultRow> columns) throws ConnectorException {
		if (StringUtils.isNullOrEmpty(sql))
			return;
		try {
			// Parse failures surface as ConnectorException carrying the parser's message.
			checkColumns(DbCommand.parse(sql).statement, columns);
		} catch (java.sql.SQLException e) {
			throw new ConnectorException("SQLParserUtil", e.getMessage());
		}
	}

	private static void checkCriteriaColumns(Criteria where, List<ResultRow> columns) throws ConnectorException {
		if (where instanceof Condition) {
			Condition condition = (Condition) where;
			// Only plain identifiers on the left are checked; function calls and right-hand values
			// are not.
			if (condition.left != null && condition.leftFunction == null && condition.left.type == TokenType.Identifier)
				checkColumn(condition.left.value, columns);
		} else if (where instanceof LogicalExpression) {
			checkCriteriaColumns(((LogicalExpression) where).left, columns);
			checkCriteriaColumns(((LogicalExpression) where).right, columns);
		}
	}

	public static String[] collectColumnNames(FunctionColumn columnRef)
			throws ConnectorException {
		// Keeps first-seen order while the Hashtable filters duplicates by upper-cased name.
		Vector names = new Vector();

		collectColumns(columnRef, new Hashtable(), names);

		return (String[]) names
				.toArray(new String[names.size()]);
	}

	private static void collectColumns(FunctionColumn columnRef,
			Hashtable<String, String> seen, Vector<String> names)
			throws ConnectorException {
		// A null function or argument list contributes nothing.
		if ((columnRef == null) || (columnRef.arguments == null)) {
			return;
		}
		Iterator iterator = columnRef.arguments
				.iterator();
		while (iterator.hasNext()) {
			Object element = iterator.next();
			// Nested functions are walked depth-first with the same seen table, so a name repeated
			// at any depth is listed once.
			if ((element instanceof FunctionColumn)) {
				collectColumns((FunctionColumn) element, seen,
						names);
			} else if ((element instanceof SelectColumn)) {
				SelectColumn column = (SelectColumn) element;
				if (column.kind == ColumnKind.Column) {
					String name = column.name;
					if (!StringUtils.isNullOrEmpty(name)) {
						// Example: Amount then AMOUNT both give key AMOUNT, so only Amount, the
						// first spelling seen, is listed.
						String key = name.toUpperCase();
						if (!seen.containsKey(key)) {
							seen.put(key, name);

							names.add(name);
						}
					}
				}
			}
		}
	}
}
