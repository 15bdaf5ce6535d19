package ZaldaRia;

import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

/**
 * A SELECT statement parsed from tokens; a sub-select in FROM is held in subquery until
 * mergeSubquery folds it into this query.
 */
public class SelectQuery extends SelectStatement {
	/** <summary> subquery represents a subquery of the current table. </summary> */
	public SelectQuery subquery;
	
	/** <summary> SelectQuery() creates a new SelectQuery. </summary> */
	public SelectQuery() {
	}
	
	/** <summary> SelectQuery() parses a new query. </summary> */
	public SelectQuery(TokenReader reader) throws Exception{
		parse(reader, false);
	}
	
	/** <summary> SelectQuery() parses a new query. </summary> */
	public SelectQuery(TokenReader reader, boolean nested) throws Exception {
		parse(reader, nested);
	}

	/**
	 * Step order follows the clause order of the statement. Without FROM the parse stops after the
	 * columns, leaving tableName unset, and toSql then writes only the column list.
	 */
	protected void parse(TokenReader reader, boolean nested) throws Exception {
		parseSelectOptions(reader); //_LAST_, TOP or DISTINCT
		parseColumns(reader, "FROM");
		
		//handle cases where FROM clause is missing
		if (reader.current().isEnd()) {
			return;
		}
		
		parseFrom(reader);
		parseWhereClause(reader, false, nested);
		
		//handles the ORDER BY and the GROUP BY, each at most once
		int groupCount = 0;
		int orderCount = 0;
		// ORDER BY, GROUP BY and HAVING are accepted in any order, each at most once; a repeated
		// keyword ends the loop and is left for the LIMIT and comment steps.
		while (true) {
			if (reader.current().equals("ORDER") && orderCount == 0) {
				parseOrderBy(reader, nested); //handles the ORDER BY
				orderCount = 1;
			}
			else if (reader.current().equals("GROUP") && groupCount == 0) {
				parseGroupBy(reader, nested); //handles the GROUP BY
				groupCount = 1;
			}
			else if (reader.current().equals("HAVING") && having == null) {
				parseHaving(reader); //handles the HAVING
			} else {
				break;
			}
		}
		
		// LIMIT is only recognised after the clauses above.
		if (reader.current().equals("LIMIT")) {
			parseLimit(reader); //handles LIMIT
		}
		
		parseComments(reader);
	}

	@Override
	protected SelectStatement createEmpty() {
		// The copy is given its own copy of the subquery rather than the same reference.
		SelectQuery copy = new SelectQuery();
		if (subquery != null)
			copy.subquery = (SelectQuery)subquery.copy();
		return copy;
	}
	
	@Override
	public String toSql(SqlDialect dialect) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		if (selectLast) { // special "_LAST_" identifier
			sb.append("_LAST_ ");
		}
		if (distinct) {
			sb.append("DISTINCT ");
		}
		
		// A limit of -1 means no limit. When the dialect supports TOP the limit is written there
		// and not again as LIMIT, so an offset is only ever written in the LIMIT form.
		boolean useLimit = limit >= 0; 
		if (useLimit && dialect.supportsTop()) {
			sb.append(" TOP ").append(limit).append(" ");
			useLimit = false;
		}
	
		appendColumns(sb, dialect);
	
		if (tableName == null || tableName.length() == 0) {
			return sb.toString();
		}

		sb.append(" FROM ").append(dialect.quote(tableName)); //" FROM [tableName]"

		if (tableAlias != null && !tableAlias.equals("")) {
			sb.append(" AS " + dialect.quote((tableAlias))); //" FROM [tableName] AS [tableAlias]"
		}

		if (joins != null) {
			for (int i = 0; i < joins.size(); i++) {
				// Tables listed with commas in FROM are stored as NATURAL joins and written back
				// as a comma list.
				if (joins.get(i).type.equals("NATURAL")) {
					sb.append(", ");
				} else {
					sb.append(" " + joins.get(i).type + " JOIN ");
				}

				//write the join table name
				sb.append(dialect.quote(joins.get(i).table));

				if (joins.get(i).alias != null && !joins.get(i).alias.equals("")) {
					sb.append(" AS " + dialect.quote(joins.get(i).alias));
				}

				//write the join criteria
				if (joins.get(i).condition != null) {
					sb.append(" ON ");
					joins.get(i).condition.appendTo(sb, dialect);
				}
			}
		}

		if (where != null) {
			sb.append(" WHERE ");
			appendWhere(sb, dialect);
		}

		//write any grouping
		if (groupBy.size() > 0) {
			sb.append(" GROUP BY ");
			for (int i = 0; i < groupBy.size(); i++) {
				if (i > 0) { 
					sb.append(", "); 
				}
				sb.append(dialect.quote(groupBy.get(i).value));
			}
		}

		if (having != null) {
			sb.append(" HAVING ");
			having.appendTo(sb, dialect);
		}

		//write any ordering
		if (orderBy.size() > 0) {
			sb.append(" ORDER BY ");
			for (int i = 0; i < orderBy.size(); i++) {
				if (i > 0) { 
					sb.append(", "); 
				}
				sb.append(dialect.quote(orderBy.get(i).name)).append(" ").append(sortOrderName(orderBy.get(i).order));
			}
		}

		if (useLimit && dialect.supportsLimit()) {
			sb.append(" LIMIT ");
			//if an offset is specified the "offset,limit" form is written.
			//otherwise, just write the limit amount.
			if (offset != -1 && dialect.supportsOffset()) {
				sb.append(offset + ",");
			}
			sb.append(limit);
		}

		return sb.toString();
	}

	private String sortOrderName (SortOrder so) {
		if (so.equals(SortOrder.Desc)) {
			return "DESC";
		}
		return "ASC";
	}

	/**
	 * Only one of _LAST_, TOP and DISTINCT is taken. The keyword is made current before parseTop,
	 * which requires the current token to be TOP.
	 */
	public void parseSelectOptions(TokenReader reader) throws Exception {
		Token token = reader.peek();
		//check for a leading _LAST_, TOP or DISTINCT keyword
		if (token.isKeyword("_LAST_")) {
			reader.next(); //go to the next token
			this.selectLast = true;
		}
		else if (token.isKeyword("TOP")) {
			reader.next(); //jump first token and go to next
			parseTop(reader); //parse TOP
		}
		else if (token.isKeyword("DISTINCT")) {
			reader.next();
			distinct = true;
		}
	}

	/**
	 * <summary> parseJoins parses any tables joined to the main table in the FROM clause. </summary>
	 * <param name="tokenStack">The stack of table tokens found so far.</param>
	 * <param name="aliasStack">The stack of table aliases found so far.</param>
	 */
	public void parseJoins(TokenReader reader, Stack<Token> tokenStack, Stack<String> aliasStack, boolean[] isNatural) throws Exception {
		// Reads join clauses until the next token is not a join keyword. The type string is built
		// from the keywords, e.g. LEFT OUTER JOIN gives "LEFT OUTER" and a bare JOIN gives
		// "INNER".
		while (true) {
			String join = "";
			Token token = reader.peek();

			//Check whether the join has a type.
			boolean hasJoin = false;

			//Start by getting any specific join keywords.
			if (token.equals("FULL") || token.equals("LEFT") || token.equals("RIGHT") || token.equals("CROSS")) {
				join += token.value.toUpperCase();
				reader.next();
				token = reader.peek(); //peek() is the *next* token.
				hasJoin = true;
			}

			//Now check if the join is [INNER|OUTER]
			if (token.equals("INNER") || token.equals("OUTER")) {
				if (hasJoin) { 
					join += " "; 
				}
				join += token.value.toUpperCase();
				reader.next();
				token = reader.peek(); //peek() is the *next* token.
				hasJoin = true;
			}

			//If we have a join type, then the next word should be JOIN. Otherwise, this is just a new JOIN.
			if (hasJoin) {
				//consume the JOIN token
				reader.consume("JOIN");
			} else if (token.equals("JOIN")) {
				//Vanilla JOIN.
				join = "INNER";
				reader.next();
			} else {
				//Not JOINs--done.
				return;
			}

			//parse the joined table reference
			parseTableRef(reader, tokenStack, aliasStack, isNatural);

			JoinClause jItem = new JoinClause();
			jItem.type = join;
			// Falls back to an empty token and name when the table reference pushed nothing onto
			// the stacks.
			jItem.token = (tokenStack.size() > 0 ? tokenStack.pop() : Token.EMPTY);
			jItem.table = (jItem.token.equals(Token.EMPTY) ? "" : jItem.token.value);
			jItem.alias = (aliasStack.size() > 0 ? aliasStack.pop() : "");

			// ON is optional; without it the condition stays null and toSql writes no ON clause.
			if (reader.peek().equals("ON")) {
				reader.consume("ON");
				jItem.condition = parseCriteria(reader);
			}
			joins.add(jItem);
		}
	}
	
	public void parseFrom(TokenReader reader) throws Exception {
		if (!reader.current().equals("FROM")) {
			throw reader.error(NetsuiteErrorFactory.format("Expected FROM. Found: {0}", reader.current()));
		}
		
		Stack<Token> tableStack = new Stack<Token>(); //stack to store tables while processing joins
		Stack<String> aliasStack = new Stack<String>(); //stack to store table aliases while processing joins
		boolean [] isNatural = new boolean[1]; //set when tables are separated by a comma

		// Comma-separated tables and joins are moved into joins as they are parsed, so only the
		// first table is left on the stacks.
		parseTableRef(reader, tableStack, aliasStack, isNatural);
		
		if (tableStack.size() > 0) {
			this.tableToken = tableStack.pop();
			this.tableName = tableToken.value;
			this.tableAlias = (aliasStack.size() > 0 ? aliasStack.pop() : "");
		}

		// At least one table must have been registered by parseSelectItem, otherwise the FROM
		// clause is rejected.
		if (aliasMap.size() <= 0) {
			throw reader.error(NetsuiteErrorFactory.format("Syntax error near [{0}]", reader.current()));
		}
	}
	
	/**
	 * <summary>
	 * Parses <b>? AS alias</b> or <b>table</b> from the token stream of a table with or without an alias.
	 * </summary>
	 * <param name="tokenStack">The stack of table tokens found so far.</param>
	 * <param name="aliasStack">The stack of table aliases found so far.</param>
	 * <param name="isNatural">Set when a table reference follows a comma.</param>
	 */
	public void parseTableRef(TokenReader reader, Stack<Token> tokenStack, Stack<String> aliasStack, boolean [] isNatural) throws Exception {
		Token currentToken = reader.peek(); //peek() is the NEXT token

		//tbl@datasource
		if (currentToken.equals(Token.AT)) {
			reader.next(); //current refers to the 'at' symbol
			String datasource = reader.next().value; //current refers to the datasource token
			currentToken = reader.peek(); //peek() is the next progression (if this is a sub-select, it's '(', else it's the table)
		}

		//It's a sub-select.
		if (currentToken.equals("(")) {
			reader.next(); //shift so current refers to the openParens
			if (reader.peek().equals("SELECT")) {
				reader.next(); //shift over the select token so current refers to the select statement
				subquery = new SelectQuery(reader, true);
			}
			else {
				parseParenthesized(reader, tokenStack, aliasStack, isNatural);
			}
			//handle closing parenthesis: it's either optional or not
			if (reader.peek().equals(")")) {
				reader.next();
			}
		}

		// Only the item directly after a comma becomes a NATURAL join; the flag is cleared after
		// every item.
		while (parseSelectItem(reader, tokenStack, aliasStack, isNatural)) {
			if (isNatural[0]) {
				JoinClause jItem = new JoinClause();
				jItem.type = "NATURAL";
				jItem.token = (tokenStack.size() > 0 ? tokenStack.pop() : Token.EMPTY);
				jItem.table = jItem.token.equals(Token.EMPTY) ? "" : jItem.token.value;
				jItem.alias = (aliasStack.size() > 0 ? aliasStack.pop() : "");
				joins.add(jItem);
			}
			isNatural[0] = false;
		}
	}

	/**
	 * Keeps the reader depth raised while reading table references up to the matching ")";
	 * reaching the end first throws.
	 */
	private void parseParenthesized(TokenReader reader, Stack<Token> tokenStack, Stack<String> aliasStack, boolean [] isNatural) throws Exception {
		//It's a parenthesized item
		reader.depth++;
		while (true) {
			parseTableRef(reader, tokenStack, aliasStack, isNatural);

			//check for the closing parenthesis
			Token currentToken = reader.peek();

			if (currentToken.isEnd()) { //error
				throw reader.error(NetsuiteErrorFactory.format("Missing closing parenthesis."));
			}
			if (currentToken.equals(")")) { 
				reader.next();
				break;
			}
		}
		reader.depth--;
	}
	
	/**
	 * Parses a table reference with its optional alias, and also reports whether
	 * the item followed a comma.
	 * @param tokenStack The stack of table tokens found so far.
	 * @param aliasStack The stack of table aliases found so far.
	 * @param isNatural Out - True if the table reference follows a comma.
	 * @return bool True if a table reference was parsed. False if parsing should be stopped and resumed from the parent method.
	 */
	public boolean parseSelectItem(TokenReader reader, Stack<Token> tokenStack, Stack<String> aliasStack, boolean [] isNatural) throws Exception {
		// Returns false at a clause end or a sub-query token. Otherwise reads a table, an optional
		// AS and an optional alias, which must be an identifier or string, and then requires a
		// comma, clause end or join keyword to follow.
		Token currentToken = reader.peek();

		if (isJoinKeyword(currentToken)) {
			this.parseJoins(reader, tokenStack, aliasStack, isNatural);
			currentToken = reader.peek();
		}

		if (currentToken.equals(",")) {
			//consume the comma
			reader.next();
			currentToken = reader.peek();
			//If it's followed by another item, it's a natural join.
			isNatural[0] = true;
			// A trailing comma, as in "FROM a, WHERE", is a syntax error.
			if (currentToken.isEnd() || isClauseEnd(currentToken)) { //error
				throw reader.error(NetsuiteErrorFactory.format("Syntax error near [{0}]", currentToken));
			}
		}

		if (isClauseEnd(currentToken)) {
			return false;
		}

		//handles the case when the the default table is a sub-query
		if (currentToken.equals(Token.SUBQUERY)) {
			reader.next();
			return false;
		}
		
		//by now we are sure we have a real table
		Token temp = currentToken;
		String alias = "";

		reader.next(); // [table]<current>       SomeNextToken      [AS]     [alias]
		currentToken = reader.peek(); //[AS]<current>  SomeNextToken      alias    ?
		//check if we have alias
		if (currentToken.equals("AS")) {
			reader.next();
			currentToken = reader.peek(); //[AS]        SomeNextToken    <current> alias
		}

		if (!currentToken.equals(",") && !isClauseEnd(currentToken) && !isJoinKeyword(currentToken)) {
			if (isNameToken(currentToken)) { // we have alias
				alias = currentToken.value;
				reader.next();
			} else {
				throw reader.error(NetsuiteErrorFactory.format("Syntax error near [{0}]", reader.current()));
			}
		}

		//third pass, we must have the "," or "end of clause" 
		if (reader.current().equals("AS")) {
			throw reader.error(NetsuiteErrorFactory.format("Syntax error near [{0}]", reader.current()));
		}

		currentToken = reader.peek();
		if (!currentToken.equals(",") && !isClauseEnd(currentToken) && !isJoinKeyword(currentToken)) {
			throw reader.error(NetsuiteErrorFactory.format("Syntax error near [{0}]", currentToken));
		}
		
		// The maps are keyed by table name, so the same table listed twice keeps only the later
		// alias.
		aliasMap.put(temp.value, alias);
		tokenMap.put(temp.value, temp);
		if (alias != null && !alias.equals("")) {
			nameMap.put(alias, temp.value);
		}

		// Pushed for the caller to pop into the main table or a join.
		aliasStack.push(alias);
		tokenStack.push(temp);

		return true;
	}

	/**
	 * Folds the sub-select into this query and then clears subquery, so a second call does
	 * nothing.
	 */
	public void mergeSubquery() {
		if (subquery == null) {
			return;
		}
		
		//resolve WHERE
		Criteria self = where;
		resolveCondition(self, false);
		
		Criteria peer = subquery.where;
		resolveCondition(peer, true);
		// The sub-select condition becomes the left side of the AND.
		if (peer != null && self != null) {
			where = new LogicalExpression(LogicOperator.And, peer, self);	
		} else if (peer != null) {
			where = peer;
		} else if (self != null) {
			where = self;
		}
		
		// resolve ORDER BY
		ArrayList<OrderByItem> outerOrderBy = new ArrayList<OrderByItem>();
		for (OrderByItem item : orderBy) {
			outerOrderBy.add(resolveOrderItem(item, false));
		}

		// Sub-select ordering comes first, minus any column the outer query orders in the opposite
		// direction; the outer items follow.
		ArrayList<OrderByItem> mergedOrderBy = new ArrayList<OrderByItem>();
		if (subquery.orderBy != null) {
			for (OrderByItem temp : subquery.orderBy) {
				OrderByItem item = resolveOrderItem(temp, true);
				//skip items that the outer query orders in the other direction
				boolean found = false;
				String itemName = item.name;
				for (OrderByItem i : outerOrderBy) {
					if (itemName.equalsIgnoreCase(i.name) && item.order != i.order) {
						found = true;
						break;
					}
				}
				if (!found) {
					mergedOrderBy.add(item);
				}
			}
		}
		for (OrderByItem item : outerOrderBy) {
			mergedOrderBy.add(item);
		}
		orderBy = mergedOrderBy;
		
		//resolve GROUP BY
		ArrayList<Token> outerGroupBy = new ArrayList<Token>();
		for (Token tok : groupBy) {
			outerGroupBy.add(resolveIdentifier(tok, false));
		}
		
		ArrayList<Token> mergedGroupBy = new ArrayList<Token>();
		if (subquery.groupBy != null) {
			for (Token t : subquery.groupBy) {
				Token tok = resolveIdentifier(t, true);
				boolean found = false;
				// Sub-select group items are de-duplicated only among themselves; outer items are
				// appended as they are.
				for (Token s : mergedGroupBy) {
					if (tok.equals(s)) {
						found = true;
						break;
					}
				}
				if (!found) {
					mergedGroupBy.add(tok);
				}
			}
		}
		for (Token tok : outerGroupBy) {
			mergedGroupBy.add(tok);
		}
		groupBy = mergedGroupBy;
		
		//resolve select columns
		if (!subquery.hasWildcard()) {
			if (hasWildcard()) {
				columns = subquery.columns;
			} else {
				ArrayList<SelectColumn> resolvedColumns = new ArrayList<SelectColumn>();
				for (SelectColumn sc : columns) {
					resolvedColumns.add(resolveField(sc, false));
				}
				columns = resolvedColumns;
			}
		}
		
		// The smaller limit wins, e.g. outer 10 and inner 5 give 5.
		if (limit > -1 && subquery.limit > -1) {
			if (subquery.limit < limit) {
				limit = subquery.limit;
			}
		} else if (subquery.limit > -1) {
			limit = subquery.limit;
		}
		
		tableName = subquery.tableName;
		tableAlias = subquery.tableAlias;
		aliasMap = subquery.aliasMap;
		nameMap = subquery.nameMap;
		subquery = null;
	}
	
	/**
	 * Returns the original item when the name does not resolve.
	 */
	private OrderByItem resolveOrderItem(OrderByItem item, boolean isNested) {
		Token tok = new Token(item.name, TokenType.Identifier);
		tok = resolveIdentifier(tok, isNested);
		if (tok != null && !tok.isEnd()) {
			return new OrderByItem(tok, item.order);
		}
		return item;
	}
	
	/**
	 * Walks AND/OR trees and rewrites both tokens and both function sides of every condition.
	 */
	private void resolveCondition(Criteria criteria, boolean isNested) {
		if (criteria instanceof LogicalExpression) {
			LogicalExpression cc = (LogicalExpression)criteria;
			resolveCondition(cc.left, isNested);
			resolveCondition(cc.right, isNested);
		}
		else if (criteria instanceof Condition) {
			Condition cc = (Condition)criteria;
			cc.left = resolveIdentifier(cc.left, isNested);
			cc.value = resolveIdentifier(cc.value, isNested);
			
			// resolve field
			SelectColumn temp = resolveField(cc.leftFunction, isNested);
			cc.leftFunction = (FunctionColumn)temp;
			
			temp = resolveField(cc.rightFunction, isNested);
			cc.rightFunction = (FunctionColumn)temp;
		}
	}

	/**
	 * Only identifier tokens are rewritten. For example, with inner column "Name AS x" and outer
	 * column x, the token x becomes Name; a constant inner column keeps the outer alias instead.
	 */
	private Token resolveIdentifier(Token tok, boolean isNested) {
		if (tok == null)
			return tok;
		
		if (tok.isEnd()) {
			return tok;
		}

		if (tok.type != TokenType.Identifier) {
			return tok;
		}

		SelectColumn col = null;
		if (isNested) {
			col = findColumn(tok.value, subquery.columns);
			if (col != null) {
				return (new Token(col.name, tok.type));
			}
		} else {
			col = findColumn(tok.value, columns);
			if (col != null) {
				SelectColumn t = findColumn(col.name, subquery.columns);
				if (t != null) {
					String name = col.alias;
					if (t.kind == ColumnKind.Constant) {
						name = col.alias;
					} else {
						name = t.name;
					}
					return new Token(name, tok.type);
				}
			}
		}
		
		return tok;
	}

	/**
	 * Function arguments are resolved recursively and replaced in place; plain columns are rebuilt
	 * from the matching sub-select column, keeping an alias only when sc had one.
	 */
	private SelectColumn resolveField(SelectColumn sc, boolean isNested) {
		if (sc == null) {
			return null;
		}

		if (sc.kind == ColumnKind.Formula && sc instanceof FunctionColumn) {
			FunctionColumn func = (FunctionColumn)sc;
			if (func.arguments != null) {
				Vector<Object> args = new Vector<Object>();
				for (Object obj : func.arguments) {
					Object ob = obj;
					if (obj instanceof Token) {
						Token tok = (Token)obj;
						ob = resolveIdentifier(tok, isNested);
					}
					else if (obj instanceof SelectColumn) {
						SelectColumn col = (SelectColumn)obj;
						ob = resolveField(col, isNested);
					}
					args.add(ob);
				}
				func.arguments = args;
				return func;
			}
		}
		else if (sc.kind == ColumnKind.Column) { //column
			if (isNested) {
				SelectColumn label = findColumn(sc.name, subquery.columns);
				if (label != null) {
					SelectColumn lbl = findColumn(label.alias, subquery.columns);
					if (lbl != null) {
						String colName;
						if (StringUtils.isNullOrEmpty(sc.alias)) {
							colName = "";
						} else {
							colName = lbl.alias;
						}
						return new SelectColumn(lbl.table, label.name, colName, label.dataType);
					}
				}
			} else {
				String table = sc.table;
				String colName = sc.name;
				SelectColumn label = findColumn(colName, columns);
				if (label != null) {
					table = label.table;
					colName = label.name;
				}
				SelectColumn target = findColumn(colName, subquery.columns);
				if (target != null) {
					String alias;
					if (StringUtils.isNullOrEmpty(sc.alias)) {
						alias = "";
					} else {
						alias = label.alias;
					}
					SelectColumn newSc = new SelectColumn(table, target.name, alias, target.dataType);
					newSc.kind = target.kind;
					return newSc;
				}
			}
		}

		return sc;
	}
	
	/**
	 * Matches name or alias case-insensitively, and the first match wins; a null name never
	 * matches.
	 */
	private static SelectColumn findColumn(String name, ArrayList<SelectColumn> cols) {
		for (SelectColumn si : cols) {
			if (name != null && (name.equalsIgnoreCase(si.name) || name.equalsIgnoreCase(si.alias))) {
				return si;
			}
		}
		return null;
	}
	
	/**
	 * Only a column named exactly "*" counts.
	 */
	public boolean hasWildcard() {
		for (SelectColumn col : columns) {
			if (col.name != null && col.name.equals("*")) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isJoinKeyword (Token tok) {
		return tok.isKeyword("JOIN") || tok.isKeyword("INNER") || tok.isKeyword("OUTER") 
			|| tok.isKeyword("LEFT") || tok.isKeyword("RIGHT") || tok.isKeyword("CROSS") 
			|| tok.isKeyword("FULL");
	}
	
	/**
	 * ON and ")" count as clause ends so that table lists stop before join conditions and closing
	 * parentheses.
	 */
	private boolean isClauseEnd(Token tok) {
		return tok.isEnd() || tok.isKeyword("WHERE") || tok.isKeyword("LIMIT") 
			|| tok.type == TokenType.Comment || tok.isKeyword("GROUP") 
			|| tok.isKeyword("ORDER") || tok.isKeyword("HAVING") || tok.equals("ON") 
			|| tok.equals(")");
	}

	private boolean isNameToken(Token tok) {
		return tok.type == TokenType.Identifier || tok.type == TokenType.Str;
	}
	
	/**
	 * <summary> parseOrderBy parses an ORDER BY clause. </summary>
	 * <param name="isNested">True if this query is nested (within parenthesis).</param>
	 */
	public void parseOrderBy(TokenReader reader, boolean isNested) throws Exception {
		Token currentToken = reader.current();

		//end of input
		if (currentToken.isEnd()) {
			return;
		}
		
		if (!currentToken.equals("ORDER")) { //not ORDER BY clause.
			throw reader.error(NetsuiteErrorFactory.format("Expected ORDER. Found: {0}", currentToken));
		}

		//consume the ORDER BY
		reader.consume("BY");
		currentToken = reader.next();
		if (currentToken.isEnd()) { //ORDER BY should be followed by a $identifier$ or a *
			throw reader.error(NetsuiteErrorFactory.format("Expected identifier but found {0} with value {1} instead.", currentToken.type, currentToken.value));
		}
		
		boolean isAllColumns = false;		
		for (SelectColumn col : columns) {
			if (col.name != null && col.name.equals("*")) {
				isAllColumns = true;
				break;
			}
		}
		
		//currenToken <- [columnNumber|$columnName$]+
		while (true) {
			OrderByItem orderBy = parseOrderItem(reader);

			//If it was specified as the column number, get the name.
			if (orderBy.token != null && orderBy.token.type == TokenType.Number && !isAllColumns) {
				boolean [] success = new boolean[1];
				int index = parseIntToken(orderBy.token, success);

				if (!success[0]) {
					throw reader.error(NetsuiteErrorFactory.format("Expected a number or ','. Found '{0}' instead.", orderBy.token.value));
				}

				if (index <= 0 || index > columns.size()) {
					throw reader.error(NetsuiteErrorFactory.format("Index out of range: The index must be between 1 and {0}.", columns.size()));
				}

				orderBy.name = columns.get(index - 1).name;
			}
			
			this.orderBy.add(orderBy);
			currentToken = reader.current();
			if (currentToken.isEnd()) {
				return;
			}
			
			String value = currentToken.value;
			if (value.equalsIgnoreCase(",")) { //move to the next token
				reader.next();
			}
			else if ((value.equalsIgnoreCase("GROUP") && !currentToken.quoted) || (value.equalsIgnoreCase("LIMIT") && !currentToken.quoted) || (isNested && value.equalsIgnoreCase(")") && !currentToken.quoted) || currentToken.type == TokenType.Comment) {
				break;
			} 
			else {
				throw reader.error(NetsuiteErrorFactory.format("Expected a column name or ','. Found '{0}' instead.", currentToken));
			}
		}
	}
	
	/**
	 * Leaves the reader on the token after the column and its optional ASC or DESC, with ASC as
	 * the default.
	 */
	private OrderByItem parseOrderItem(TokenReader reader) throws Exception {
		//consume the column name.
		Token field = reader.current();

		//consume the sorting direction
		SortOrder direction = SortOrder.Asc;
		Token currentToken = reader.next();

		if (currentToken.equals("ASC")) {
			direction = SortOrder.Asc;
			reader.next();
		} else if (currentToken.equals("DESC")) {
			direction = SortOrder.Desc;
			reader.next(); //consume the direction
		}

		return new OrderByItem(field, direction);
	}
	
	/**
	 * <summary> parseTop handles TOP clauses. </summary>
	 * This allows queries of the form "SELECT TOP m ..."
	 */
	private void parseTop(TokenReader reader) throws Exception {
		parseTopOrLimit(reader, "TOP");
	}
	
	/**
	 * <summary> parseLimit handles LIMIT clauses. </summary>
	 */
	private void parseLimit(TokenReader reader) throws Exception {
		parseTopOrLimit(reader, "LIMIT");
	}
	
	/**
	 * Accepts "n", "(n)" and "a, b"; in the comma form a is the offset and b the limit, e.g. LIMIT
	 * 20, 10 gives offset 20 and limit 10.
	 */
	private void parseTopOrLimit(TokenReader reader, String opts) throws Exception {
		Token currentToken = reader.current();

		//No TOP or LIMIT just return.
		if (currentToken.isEnd()) {
			return;
		}

		//make sure we're on valid keywords
		if (!currentToken.equals(opts)) {
			throw reader.error(NetsuiteErrorFactory.format("Expected {0}. Found: {1}", opts, currentToken.value));
		}

		currentToken = reader.next(); //current token might be Parens or a Number

		//if next token in the stream is open-parentheses, treat as normal
		if (currentToken.type == TokenType.Operator) {
			if (currentToken.equals("("))
			{
				currentToken = reader.next();//move to the next token
				reader.skipClosing(")");
			}
		}

		//make sure next token is a valid number, if not throw exception 
		boolean [] success = new boolean[1];
		int ifirstRow = parseIntToken(currentToken, success);
		int imaxRows = ifirstRow;

		if (!success[0]) {
			throw reader.error(NetsuiteErrorFactory.format("Expected a number or ','. Found '{0}' instead.", currentToken.value));
		}

		int markIndex = reader.position();

		if (reader.next().equals(",")) { //if next token in the stream is a "," attempt to parse the next integer
			currentToken = reader.next(); //move cursor to the next token, which might be a number
			imaxRows = parseIntToken(currentToken, success); //attempts to parse an integer, returns -1 in case of error
			if (success[0]) {
				offset = ifirstRow;
			} else {
				throw reader.error(NetsuiteErrorFactory.format("Expected a number or ','. Found '{0}' instead.", currentToken.value));
			}
		}
		else {
			// Without a comma the reader is rewound so the number stays current, which is where
			// the comma form also leaves it.
			while (reader.position() > markIndex) {
				reader.back(); //revert the stream to the first number
			}
		}

		this.limit = imaxRows;
	}

	/**
	 * Yields -1 with success false for a non-number token or a value that overflows an int.
	 */
	private int parseIntToken(Token currentToken, boolean [] success) {
		int result = -1;
		success[0] = false;

		try {
			if (currentToken.type == TokenType.Number) {
				result = Integer.parseInt(currentToken.value);
				success[0] = true;
			}
		} catch (NumberFormatException x) { /*do nothing*/ }

		return result;
	}
	
	/**
	 * <summary> parseHaving handles a having statement. </summary>
	 */
	private void parseHaving(TokenReader reader) throws Exception {
		Token currentToken = reader.current();

		if (!currentToken.equals("HAVING")) {
			throw NetsuiteErrorFactory.createException("QueryException", "Expected HAVING. Found: {0}", new Object[]{currentToken});
		}
		having = parseCriteria(reader);
		reader.next();
	}
	
	private void parseGroupBy(TokenReader reader, boolean isNested) throws Exception {
		Token currentToken = reader.current();

		//no groupBy clause defined
		if (currentToken.isEnd()) {
			return;
		}
		
		if (!currentToken.equals("GROUP")) {
			throw reader.error(NetsuiteErrorFactory.format("Expected GROUP. Found: {0}", currentToken));
		}
		reader.consume("BY");

		while (true) {
			Token field = reader.readIdentifier();
			groupBy.add(field);

			currentToken = reader.next(); //this could refer to:  , ) HAVING ORDER LIMIT
			if (currentToken.isEnd()) {
				return;
			}

			if (currentToken.equals(",")) { //consume the comma
				continue; //and go back around again to parse off the next clause.
			}

			// Quoted keywords are treated as names and fail here; ")" ends the list only in a
			// nested query.
			if ((!currentToken.quoted && ((isNested && currentToken.equals(")")) || currentToken.equals("LIMIT") || currentToken.equals("HAVING") || currentToken.equals("ORDER"))) || currentToken.type == TokenType.Comment) {
				break;
			}

			throw reader.error(NetsuiteErrorFactory.format("Expected a column name or ','. Found '{0}' instead.", currentToken));
		}
	}
}
