/*
 * Holds a parsed SELECT statement (columns, source table, WHERE and HAVING criteria trees,
 * ordering, grouping, joins, limit and offset) and supplies the parsing steps that fill it from a
 * TokenReader. parseColumns reads the select list through parseColumn, parseColumnName and
 * parseFunction, while parseWhereClause builds the WHERE tree on operand and operator stacks and
 * applies NOT by rewriting conditions in place. Parameter placeholders are renamed @1, @2 and so
 * on from the shared paramCounter in the order they are read. In this class toSql and createEmpty
 * return an empty string and null, and copy fills in whatever createEmpty returns.
 */
package ZaldaRia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class SelectStatement
{
  public Hashtable<String, String> aliasMap = new Hashtable();

  /**
   * lookupName matches keys ignoring case and returns the first hit in the table's enumeration
   * order.
   */
  public Hashtable<String, String> nameMap = new Hashtable();

  public Hashtable<String, Token> tokenMap = new Hashtable();

  public ArrayList<SelectColumn> columns = new ArrayList();
  public Token tableToken = Token.NULL;

  public String tableName = "";

  public String tableAlias = "";
  public Criteria where = null;
  public Criteria having = null;
  public ArrayList<OrderByItem> orderBy = new ArrayList();
  public ArrayList<Token> groupBy = new ArrayList();
  public ArrayList<JoinClause> joins = new ArrayList();
  public boolean distinct = false;
  public boolean selectLast = false;
  public boolean hasFunctionColumn = false;
  public int limit = -1;
  public int offset = -1;
  protected int paramCounter = 1;
  public List<String> comments = new ArrayList();
  /**
   * Passed as the table argument whenever parseColumn or parseCondition reads a column name.
   */
  private String terminator;

  /**
   * Protected, so instances come from subclasses or this package.
   */
  protected SelectStatement()
  {
  }

  /**
   * Falls back to the given name because lookupName returns an empty string, not null, on a miss.
   */
  public String resolveName(String name)
  {
    String resolved = lookupName(name);
    return (resolved != null) && (resolved.length() > 0) ? resolved : name;
  }

  /**
   * Maps a reference that may be an alias to the bare column name; with a column named a.Id
   * aliased Key, findColumnName(null, "key") returns "Id". Only Column-kind entries are searched,
   * and the given column comes back unchanged when none matches.
   */
  public String findColumnName(String table, String column)
  {
    if (column == null) {
      return column;
    }
    if (table != null) {
      table = resolveName(table);
    }
    Iterator iterator = this.columns.iterator();
    while (iterator.hasNext()) {
      SelectColumn selectColumn = (SelectColumn)iterator.next();
      if (selectColumn.kind != ColumnKind.Column) {
        continue;
      }
      String columnTable;
      int dot;
      // Columns without their own table count as belonging to the main tableName; a null table
      // argument matches a column of any table.
      if (selectColumn.table != null) {
        columnTable = resolveName(selectColumn.table);
      }
      else {
        columnTable = this.tableName;
      }
      if (((table == null) || (table.equalsIgnoreCase(columnTable))) && ((column.equalsIgnoreCase(selectColumn.alias)) || (column.equalsIgnoreCase(selectColumn.name))))
      {
        String name = selectColumn.name;
        // Keeps only the part after the last dot, so a.b.Id gives Id.
        dot = name.lastIndexOf('.');
        if (dot > -1) {
          return name.substring(dot + 1, name.length());
        }
        return name;
      }
    }
    return column;
  }

  /**
   * Scans every key so the match can ignore case.
   */
  public String lookupName(String name)
  {
    Enumeration keys = this.nameMap.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      if (key.equalsIgnoreCase(name)) {
        return this.nameMap.get(key);
      }
    }
    return "";
  }

  /**
   * Names come in select-list order, including the generated ColumnN names of constant columns.
   */
  public ArrayList<String> getColumnNames()
  {
    ArrayList names = new ArrayList();
    Iterator iterator = this.columns.iterator();
    while (iterator.hasNext()) {
      SelectColumn column = (SelectColumn)iterator.next();
      names.add(column.name);
    }
    return names;
  }

  /**
   * A column whose name equals an existing name, ignoring case, only replaces that entry's alias;
   * one whose alias equals an existing alias is dropped; otherwise it is appended. Each existing
   * column is checked by name before alias.
   */
  public void addColumn(SelectColumn column)
  {
    Iterator iterator = this.columns.iterator();
    while (iterator.hasNext()) {
      SelectColumn existing = (SelectColumn)iterator.next();
      String existingName = existing.name;
      String existingAlias = existing.alias;
      if (existingName.equalsIgnoreCase(column.name))
      {
        existing.alias = column.alias;
        return;
      }
      if (existingAlias.equalsIgnoreCase(column.alias)) {
        return;
      }
    }
    this.columns.add(column);
  }

  /**
   * Parameter tokens come out in order: select-list constants first, then WHERE conditions from
   * left to right; HAVING is not searched.
   */
  public ArrayList<Token> getConstantValues()
  {
    ArrayList values = new ArrayList();
    Iterator iterator = this.columns.iterator();
    while (iterator.hasNext()) {
      SelectColumn column = (SelectColumn)iterator.next();
      if ((column.value != null) && column.value.isParameter()) {
        values.add(column.value);
      }
    }
    if (this.where != null) {
      collectValues(values, this.where);
    }
    return values;
  }

  /**
   * A leaf adds its value when that is a parameter, or else each parameter inside a TokenList
   * value such as an IN list.
   */
  private void collectValues(ArrayList<Token> values, Criteria criteria)
  {
    if (criteria == null) {
      return;
    }
    Object node;
    if ((criteria instanceof Condition))
    {
      node = (Condition)criteria;
      if ((((Condition)node).value != null) && ((Condition)node).value.isParameter()) {
        values.add(((Condition)node).value);
      }
      else if ((((Condition)node).value instanceof TokenList))
      {
        node = (TokenList)((Condition)node).value;
        for (int i = 0; i < ((TokenList)node).size(); i++) {
          Token item = ((TokenList)node).get(i);
          if (item.isParameter()) {
            values.add(item);
          }
        }
      }
    }
    else
    {
      // Any criteria that is not a Condition is treated as a LogicalExpression and both sides are
      // walked, left first.
      node = (LogicalExpression)criteria;
      collectValues(values, ((LogicalExpression)node).left);
      collectValues(values, ((LogicalExpression)node).right);
    }
  }

  /**
   * Columns, WHERE, HAVING and order-by items are copied, and the comment list and both maps are
   * rebuilt, while group-by tokens, join clauses and the table token are the same objects as in
   * the original. hasFunctionColumn, paramCounter and terminator are not carried over.
   */
  public SelectStatement copy()
  {
    SelectStatement result = createEmpty();

    result.columns = new ArrayList();
    Iterator iterator = this.columns.iterator();
    while (iterator.hasNext()) {
      SelectColumn column = (SelectColumn)iterator.next();
      result.columns.add(column.copy());
    }
    result.tableName = this.tableName;
    result.tableAlias = this.tableAlias;
    result.tableToken = this.tableToken;
    result.comments = new ArrayList(this.comments);
    if (this.where != null) {
      result.where = this.where.copy();
    }
    if (this.having != null) {
      result.having = this.having.copy();
    }
    result.orderBy = new ArrayList();
    iterator = this.orderBy.iterator();
    while (iterator.hasNext()) {
      OrderByItem item = (OrderByItem)iterator.next();
      OrderByItem itemCopy = new OrderByItem(item.token, item.order);
      itemCopy.name = item.name;
      result.orderBy.add(itemCopy);
    }
    // Group-by tokens and joins are appended to the lists the new instance already holds rather
    // than to new lists.
    iterator = this.groupBy.iterator();
    while (iterator.hasNext()) {
      Token groupToken = (Token)iterator.next();
      result.groupBy.add(groupToken);
    }
    iterator = this.joins.iterator();
    while (iterator.hasNext()) {
      JoinClause join = (JoinClause)iterator.next();
      result.joins.add(join);
    }
    if (this.aliasMap != null)
    {
      result.aliasMap = new Hashtable();
      Enumeration keys = this.aliasMap.keys();
      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();
        result.aliasMap.put(key, this.aliasMap.get(key));
      }
    }
    if (this.nameMap != null)
    {
      result.nameMap = new Hashtable();
      Enumeration keys = this.nameMap.keys();
      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();
        result.nameMap.put(key, this.nameMap.get(key));
      }
    }
    result.distinct = this.distinct;
    result.selectLast = this.selectLast;
    result.limit = this.limit;
    result.offset = this.offset;
    return result;
  }

  public String toSql()
  {
    return toSql(SqlDialect.DEFAULT);
  }

  public String toSql(SqlDialect dialect) {
    return "";
  }

  protected SelectStatement createEmpty() {
    return null;
  }

  /**
   * Writes the select list separated by commas: * as is, other columns quoted and, when the name
   * has no dot, prefixed with their table; formulas through their own toSql; constants as a
   * formatted value. A plain column gets AS only when its alias is non-empty and differs from its
   * name, so name Id with alias Key gives quoted Id AS quoted Key.
   */
  protected void appendColumns(StringBuilder builder, SqlDialect dialect) {
    boolean separate = false;
    for (Iterator iterator = this.columns.iterator(); iterator.hasNext(); ) { SelectColumn column = (SelectColumn)iterator.next();
      if (separate) builder.append(", ");
      if (column.kind == ColumnKind.Column) {
        if (column.name.equals("*")) {
          builder.append(column.name);
        } else if ((column.table != null) && (column.name.indexOf('.') < 0)) {
          // Table and name are joined before quoting, so the dialect receives one dotted string.
          builder.append(dialect.quote(column.table + "." + column.name));
        } else {
          builder.append(dialect.quote(column.name));
        }
        if ((column.alias != null) && (!column.alias.equals("")) && (!column.alias.equals(column.name))) {
          builder.append(" AS ").append(dialect.quote(column.alias));
        }
      }
      else if (column.kind == ColumnKind.Formula) {
        builder.append(((FunctionColumn)column).toSql(dialect));
        if ((column.alias != null) && (!column.alias.equals(""))) {
          builder.append(" AS ").append(dialect.quote(column.alias));
        }
      }
      else if (column.kind == ColumnKind.Constant) {
        // Constants always get AS, using the ColumnN alias that parseColumnName gives them.
        builder.append(TokenReader.formatValue(column.value, dialect)).append(" AS ").append(dialect.quote(column.alias));
      }
      separate = true; }
  }

  /**
   * Dereferences where directly, so it only suits a statement that has a WHERE clause.
   */
  protected void appendWhere(StringBuilder builder, SqlDialect dialect) {
    this.where.appendTo(builder, dialect);
  }

  /**
   * Records the current token if it is a comment, then consumes every comment that directly
   * follows, leaving the reader on the last one read, or where it was if none follow.
   */
  protected void parseComments(TokenReader tokenizer) throws Exception {
    Token token = tokenizer.current();
    if (token.type == TokenType.Comment) {
      this.comments.add(token.value);
    }
    while (tokenizer.peek().type == TokenType.Comment) {
      token = tokenizer.next();
      this.comments.add(token.value);
    }
  }

  /**
   * Advances one token, then reads columns separated by commas until endKeyword or end of input;
   * any other token after a column raises an error naming what was expected. Aliases are made
   * unique within this list using the local names table.
   */
  protected void parseColumns(TokenReader tokenizer, String endKeyword) throws Exception {
    Hashtable names = new Hashtable();
    tokenizer.next();
    Token token = null;
    while (true)
    {
      SelectColumn column = parseColumn(tokenizer);
      assignAlias(names, column);
      if ((column instanceof FunctionColumn)) {
        this.hasFunctionColumn = true;
      }
      // Added directly rather than through addColumn, so columns with repeated names are all kept.
      this.columns.add(column);
      token = tokenizer.current();
      if ((token.equals(endKeyword)) || (token.isEnd())) {
        return;
      }
      if (!token.equals(",")) break;
      tokenizer.next();
    }

    throw tokenizer.error(NetsuiteErrorFactory.format("Expected column name, ',', or '{0}'. Found '{1}'.", new Object[] { endKeyword, token }));
  }

  private void assignAlias(Hashtable names, SelectColumn column)
  {
    // A column without an alias takes its own name, left unnormalized only when the name token was
    // quoted; two quoted columns named Id become Id and Id1.
    if ((column.alias == null) || (column.alias.equals("")))
      column.alias = uniqueName(names, column.name, column.token.quoted);
    else
      column.alias = uniqueName(names, column.alias, false);
  }

  // Appends a counter to the name until it no longer collides with an existing one.
  private String uniqueName(Hashtable names, String name, boolean quoted)
  {
    int i = 1;
    String base = quoted ? name : NameUtils.normalize(name);
    // The counter is appended to the base, not to the last attempt: with Id and Id1 taken, this
    // tries Id, Id1, then Id2 and returns Id2.
    for (name = base; containsName(names, name); i++) {
      name = base + i;
    }

    // Recording the chosen name makes later columns in the same list avoid it.
    names.put(name, name);
    return name;
  }

  /**
   * Compares ignoring case, so Id and ID count as the same name.
   */
  private boolean containsName(Hashtable names, String name) {
    Enumeration keys = names.keys();
    boolean found = false;
    while (keys.hasMoreElements())
    {
      Object key = keys.nextElement();
      String keyText = key == null ? "" : key.toString();
      if (equalsNoCase(keyText, name)) {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * After the column, the next token decides: a comma, FROM, end of input or any non-identifier
   * ends the column; otherwise an optional AS is skipped and the following token becomes the
   * alias. The reader is left on the token after the column, which parseColumns inspects next.
   */
  protected SelectColumn parseColumn(TokenReader tokenizer) throws Exception {
    SelectColumn[] holder = new SelectColumn[1];
    parseColumnName(tokenizer, true, this.terminator, holder);
    SelectColumn column = holder[0];
    Token token = tokenizer.next();
    if ((token.equals(",")) || (token.equals("FROM")) || (token.isEnd()) || (token.type != TokenType.Identifier))
    {
      return column;
    }

    if (token.equals("as")) {
      token = tokenizer.next();
    }
    column.alias = token.value;
    tokenizer.next();
    return column;
  }

  /**
   * Reads one column reference, starting at the current token when useCurrent is true and at the
   * next one otherwise, stores it in holder[0] and returns the token that names it. A leading
   * comment token is recorded and skipped first.
   */
  protected Token parseColumnName(TokenReader tokenizer, boolean useCurrent, String table, SelectColumn[] holder) throws Exception {
    holder[0] = new SelectColumn("");
    Token token = useCurrent ? tokenizer.current() : tokenizer.next();
    if (token.type == TokenType.Comment) {
      this.comments.add(token.value);
      token = tokenizer.next();
    }
    if (token.isEnd()) {
      throw tokenizer.error(NetsuiteErrorFactory.format("Unexpected end of statement while parsing column name."));
    }
    Token following = tokenizer.peek();
    // A qualified name such as a . b is joined into one identifier token a.b, leaving the reader
    // on b.
    if (following.equals(".")) {
      String qualifier = token.value;
      tokenizer.next();
      token = tokenizer.next();
      if (token.isEnd())
        throw tokenizer.error(NetsuiteErrorFactory.format("Expected column name after table name, but statement ended prematurely."));
      token = new Token(qualifier + "." + token.value, TokenType.Identifier);
    }
    else if (following.equals("(")) {
      // A name followed by ( is a function call; parseFunction reads it with the name as the
      // current token.
      holder[0] = parseFunction(tokenizer, table, holder);
    }

    SelectColumn column = holder[0];
    if ((column instanceof FunctionColumn)) {
      // A function without an alias gets FunctionColumn's default alias.
      if ((column.alias == null) || (column.alias.length() <= 0)) {
        column.alias = FunctionColumn.defaultAlias((FunctionColumn)column);
      }
    }
    else if (token.type != TokenType.Identifier) {
      // Anything that is not an identifier is selected as a constant value.
      column.token = new Token("Column" + this.columns.size(), TokenType.Identifier);
      column.name = (column.alias = column.token.value);
      column.value = token;
      column.kind = ColumnKind.Constant;
    }
    else {
      column.token = token;
      column.name = token.value;
      // An unquoted dotted name takes the part before its last dot as the table, so a.b.c gets
      // table a.b; a dot at position 0 does not count.
      if ((column.table == null) && (!token.quoted) && (token.value.lastIndexOf('.') > 0)) {
        column.table = token.value.substring(0, token.value.lastIndexOf('.'));
      }
    }
    return token;
  }

  public void parseWhere(TokenReader tokenizer, boolean required) throws Exception {
    parseWhereClause(tokenizer, required, false);
  }

  /**
   * Consumes one token: end of input clears where, and a token other than WHERE is an error only
   * when required, the reader staying past it either way.
   */
  public void parseWhereClause(TokenReader tokenizer, boolean required, boolean nested) throws Exception {
    Token token = tokenizer.next();
    if (token.isEnd()) {
      this.where = null; return;
    }
    if (!token.equals("WHERE")) {
      if (required) throw tokenizer.error(NetsuiteErrorFactory.format("Expected WHERE. Found {0}", tokenizer.current()));
      return;
    }
    this.where = parseCriteriaTree(tokenizer, nested);

    // Moves onto the token after the criteria, which parseCriteriaTree only peeks at and leaves
    // unread.
    tokenizer.next();
  }

  protected Criteria parseCriteria(TokenReader tokenizer) throws Exception {
    return parseCriteriaTree(tokenizer, false);
  }

  // Builds the criteria tree with an operand stack and an operator stack, honoring parentheses and NOT.
  protected Criteria parseCriteriaTree(TokenReader tokenizer, boolean nested) throws Exception {
    Token next = null;
    if (tokenizer.peek().isEnd()) {
      throw tokenizer.error(NetsuiteErrorFactory.format("Expected criteria after 'WHERE', but statement ended prematurely."));
    }
    Stack operands = new Stack();
    Stack operators = new Stack();
    boolean lastWasOperand = false;
    boolean matched = false;
    // Kept in an array so parseCondition can decrement it when it consumes a ) itself.
    int[] openParens = new int[1];
    openParens[0] = 0;
    while (true)
    {
      next = tokenizer.peek();
      if (next.isEnd()) break;
      LogicOperator operator = toLogicOperator(next.value);
      if (operator != LogicOperator.Unknown)
      {
        lastWasOperand = false;
        tokenizer.next();
        if (operator == LogicOperator.OpenParens) {
          openParens[0] += 1;
          operators.push(operator);
        }
        else if (operator == LogicOperator.Not) {
          operators.push(operator);
        }
        else if (operator == LogicOperator.CloseParens) {
          // Applies stacked operators back to the matching (; an unmatched ) belongs to an
          // enclosing construct when the reader is nested or has positive depth, so it is pushed
          // back and parsing stops, and otherwise it is an error.
          openParens[0] -= 1;
          matched = false;
          while (operators.size() > 0) {
            LogicOperator popped = (LogicOperator)operators.pop();
            if (popped == LogicOperator.OpenParens) {
              matched = true;
              break;
            }
            applyOperator(operands, popped);
          }

          if (!matched) {
            if ((tokenizer.depth <= 0) && (!nested)) {
              throw tokenizer.error(NetsuiteErrorFactory.format("Found ')' with no matching '('."));
            }
            tokenizer.back();
            break;
          }
          lastWasOperand = true;
          // With every parenthesis in this tree closed, a pending NOT applies to the whole group,
          // and parsing ends unless AND, OR or an operator token follows.
          if (openParens[0] == 0) {
            if ((operators.size() > 0) && (operators.peek() == LogicOperator.Not)) {
              operators.pop();
              negate((Criteria)operands.peek());
            }

            Token following = tokenizer.peek();
            if ((!following.equals("AND")) && (!following.equals("OR")) && (following.type != TokenType.Operator)) break;  } continue;
        }
        else {
          while (operators.size() > 0) {
            LogicOperator top = (LogicOperator)operators.peek();
            // Stacked operators with a lower ordinal than the incoming one are applied first,
            // stopping at the first with an equal or higher ordinal, so LogicOperator's
            // declaration order decides the grouping.
            if (operator.ordinal() <= top.ordinal()) {
              break;
            }
            operators.pop();
            applyOperator(operands, top);
          }
          operators.push(operator);
        }
      } else {
        // Two operands in a row end the criteria; the token is left unread for the caller.
        if (lastWasOperand) break;
        Criteria condition = parseCondition(tokenizer, operators, openParens);
        operands.push(condition);
        lastWasOperand = true;
      }
    }

    // Any operators left over are applied; a parenthesis still on the stack means a ( was never
    // closed.
    while (operators.size() > 0) {
      LogicOperator remaining = (LogicOperator)operators.pop();
      if ((remaining == LogicOperator.CloseParens) || (remaining == LogicOperator.OpenParens))
      {
        throw tokenizer.error(NetsuiteErrorFactory.format("Found '(' with no matching ')'."));
      }
      applyOperator(operands, remaining);
    }
    return (Criteria)operands.pop();
  }

  /**
   * Negates in place: AND and OR swap and both sides are negated recursively, while a comparison
   * takes its complement, so a < 1 becomes a >= 1. Other logical operators are left as they are,
   * and a comparison operator outside the listed ones, such as IN, raises an exception.
   */
  protected void negate(Criteria criteria) throws Exception {
    if ((criteria instanceof LogicalExpression)) {
      LogicalExpression logical = (LogicalExpression)criteria;
      switch (logical.operator) {
      case And:
        logical.operator = LogicOperator.Or;
        negate(logical.left);
        negate(logical.right);
        break;
      case Or:
        logical.operator = LogicOperator.And;
        negate(logical.left);
        negate(logical.right);
        break;
      default:
        break;
      }

    }
    else {
      Condition condition = (Condition)criteria;
      if (condition.operator.equals("="))
        condition.operator = "!=";
      else if (condition.operator.equals("!="))
        condition.operator = "=";
      else if (condition.operator.equals("<"))
        condition.operator = ">=";
      else if (condition.operator.equals(">"))
        condition.operator = "<=";
      else if (condition.operator.equals(">="))
        condition.operator = "<";
      else if (condition.operator.equals("<="))
        condition.operator = ">";
      else if (condition.operator.equals("IS"))
        condition.operator = "IS NOT";
      else if (condition.operator.equals("IS NOT"))
        condition.operator = "IS";
      else if (condition.operator.equals("LIKE"))
        condition.operator = "NOT LIKE";
      else if (condition.operator.equals("NOT LIKE"))
        condition.operator = "LIKE";
      else
        throw NetsuiteErrorFactory.createException("SqlException", "Unable to negate the operator {0}", new Object[] { condition.operator });
    }
  }

  /**
   * NOT negates the top operand without popping it; a binary operator pops the right operand
   * first, so a AND b keeps a on the left.
   */
  protected void applyOperator(Stack<Criteria> operands, LogicOperator operator)
    throws Exception
  {
    Criteria top;
    if (operator == LogicOperator.Not) {
      top = operands.peek();
      negate(top);
    } else {
      Criteria right = operands.pop();
      Criteria left = operands.pop();
      operands.push(new LogicalExpression(operator, left, right));
    }
  }

  /**
   * Words match ignoring case; parentheses must match exactly.
   */
  protected LogicOperator toLogicOperator(String text) {
    if (text.equalsIgnoreCase("and"))
      return LogicOperator.And;
    if (text.equalsIgnoreCase("not"))
      return LogicOperator.Not;
    if (text.equalsIgnoreCase("or"))
      return LogicOperator.Or;
    if (text.equals("("))
      return LogicOperator.OpenParens;
    if (text.equals(")")) {
      return LogicOperator.CloseParens;
    }
    return LogicOperator.Unknown;
  }

  /**
   * Parses one comparison: a left column or function, an operator, then a plain value, an IN list
   * or subquery, a placeholder, a parenthesised value or a function call. IS NOT, NOT LIKE and NOT
   * IN are joined into one operator token, and <> becomes !=.
   */
  protected Criteria parseCondition(TokenReader tokenizer, Stack<LogicOperator> operators, int[] openParens) throws Exception {
    SelectColumn[] holder = new SelectColumn[1];
    Token left = parseColumnName(tokenizer, false, this.terminator, holder);
    Token operator = tokenizer.peek();

    boolean isFunction = holder[0] instanceof FunctionColumn;
    // A ) straight after the left side closes a ( that the tree parser pushed, as in (a) = 1;
    // popping it here keeps that parser's stack and count in step.
    if ((operator.equals(")")) && (openParens[0] > 0) && (operators.size() > 0) && (operators.peek() == LogicOperator.OpenParens))
    {
      operators.pop();
      openParens[0] -= 1;
      tokenizer.next();
      operator = tokenizer.peek();
    }
    // A function standing alone is a condition by itself.
    if (((operator.equals("AND")) || (operator.equals("OR"))) && (isFunction))
    {
      // Such a condition has an empty operator and an empty unquoted value.
      return new Condition((FunctionColumn)holder[0], "", new Token("", TokenType.UnquotedStr));
    }

    tokenizer.next();

    if (equalsNoCase("IS", operator.value)) {
      if (equalsNoCase("NOT", tokenizer.peek().value))
      {
        tokenizer.next();
        operator = new Token("IS NOT", TokenType.Operator);
      }

    }

    if (equalsNoCase("<>", operator.value)) {
      operator = new Token("!=", TokenType.Operator);
    }
    if (equalsNoCase("NOT", operator.value)) {
      Token following = tokenizer.peek();
      if (equalsNoCase("LIKE", following.value)) {
        tokenizer.next();
        operator = new Token("NOT LIKE", TokenType.Operator);
      }
      else if (equalsNoCase("IN", following.value)) {
        tokenizer.next();
        operator = new Token("NOT IN", TokenType.Operator);
      }
    }

    Token right = tokenizer.next();
    if ((equalsNoCase("IN", operator.value)) || (equalsNoCase("NOT IN", operator.value)))
    {
      if (!right.equals("("))
        throw NetsuiteErrorFactory.createException("SqlException", "The [{0}] must be followed by a list of items enclosed in a parenthesis.", new Object[] { operator.value });

      Token item = tokenizer.next();
      StringBuilder subquery = null;
      TokenList list = null;
      if (item.equals("SELECT"))
      {
        subquery = new StringBuilder();
      }
      else {
        list = new TokenList();
      }
      // Reads until ) or end of input: a list drops commas and renames placeholders, while a
      // subquery is rebuilt as text with single spaces, quoted tokens being formatted for the
      // default dialect.
      while ((!item.isEnd()) && (!item.equals(")")))
      {
        if (list != null) {
          if (item.equals(Token.PARAMETER))
            list.add(new Token("@" + this.paramCounter++, TokenType.Identifier));
          else if (!item.equals(","))
            list.add(item);
        }
        else {
          if (subquery.length() > 0) subquery.append(" ");
          if (!item.quoted) {
            subquery.append(item.value);
          } else
            subquery.append(TokenReader.formatValue(item, SqlDialect.DEFAULT));
        }
        item = tokenizer.next();
      }
      if (list != null) {
        right = list;
        list.value = list.toString();
      } else {
        // IN (SELECT id FROM t) thus gets the unquoted value (SELECT id FROM t).
        right = new Token("(" + subquery.toString() + ")", TokenType.UnquotedStr);
      }
    }
    if (((left.isEnd()) || (operator.isEnd()) || (right.isEnd())) && (!isFunction))
    {
      throw tokenizer.error(NetsuiteErrorFactory.format("Unexpected end of statement while parsing criteria."));
    }

    if (right.equals(Token.PARAMETER)) {
      right = new Token("@" + this.paramCounter++, TokenType.Identifier);
    }
    else if ((right.type == TokenType.Operator) && (right.equals("("))) {
      right = tokenizer.next();
      tokenizer.expect(")");
    }

    Token afterValue = tokenizer.peek();

    FunctionColumn function = null;
    // A ( after the value makes the value a function name; parseFunction starts from the current
    // token, which is that name.
    if (afterValue.equals("("))
    {
      function = parseFunction(tokenizer, null, new SelectColumn[1]);
    }

    if (isFunction) {
      if (function != null) {
        return new Condition((FunctionColumn)holder[0], operator.value, function);
      }
      return new Condition((FunctionColumn)holder[0], operator.value, right);
    }

    if (function != null) {
      return new Condition(left, operator.value, function);
    }
    return new Condition(left, operator.value, right);
  }

  /**
   * first must not be null; a null second gives false.
   */
  private static boolean equalsNoCase(String first, String second)
  {
    return first.equalsIgnoreCase(second);
  }

  /**
   * Parses name(arguments) with the name as the current token, collecting column references,
   * literal tokens and, for CAST, the type, length and scale tokens. An unquoted dotted name is
   * split, so x.f(a) becomes function f with a column for x placed before its other arguments.
   */
  private FunctionColumn parseFunction(TokenReader tokenizer, String table, SelectColumn[] holder) throws Exception
  {
    FunctionColumn function = new FunctionColumn("");
    Token token = tokenizer.current();
    SelectColumn qualifier = null;
    if ((token.type == TokenType.Identifier) && (!token.quoted)) {
      String fullName = token.value;
      int dot = fullName.lastIndexOf('.');
      if (dot > -1) {
        String prefix = fullName.substring(0, dot);
        qualifier = new SelectColumn(prefix, prefix, new Token(prefix, TokenType.Identifier));
        token = new Token(fullName.substring(dot + 1, fullName.length()), TokenType.Identifier);
      }
    }
    function.token = token;
    function.name = function.token.value;

    // True after a comma or an operator argument, meaning another argument must come before ) or
    // another comma.
    boolean expectParameter = false;
    tokenizer.next();
    token = tokenizer.next();

    boolean distinctParens = false;
    // DISTINCT is folded into the name, so COUNT(DISTINCT x) becomes COUNT_DISTINCT; in
    // COUNT(DISTINCT(x)) the inner ) is consumed right after the argument.
    if ((function.name != null) && (!token.quoted) && (token.equals("DISTINCT"))) {
      function.name = (function.name + "_DISTINCT");
      if (tokenizer.peek().equals("(")) {
        distinctParens = true;
        tokenizer.next();
        token = tokenizer.next();
      }
      else {
        token = tokenizer.next();
      }
    }

    while (!token.equals(")"))
    {
      if (token.isEnd()) {
        if (expectParameter)
          throw tokenizer.error(NetsuiteErrorFactory.format("Unexpected end of statement. Expected a parameter."));
        throw tokenizer.error(NetsuiteErrorFactory.format("Unexpected end of statement. Expected end parenthesis."));
      }

      if (token.isKeyword("FROM")) {
        throw tokenizer.error(NetsuiteErrorFactory.format("Expected end parenthesis. Found {0}.", new Object[] { token.value }));
      }

      if (((token.type == TokenType.Identifier) || ((token.type == TokenType.Str) && (!token.quoted))) && (!token.isParameter()))
      {
        parseColumnName(tokenizer, true, table, holder);

        if (distinctParens) tokenizer.next();

        function.arguments.add(holder[0]);
        expectParameter = false;

        // CAST takes "AS datatype[(length[, scale])]" after its argument.
        if (function.name.toUpperCase().equals("CAST")) {
          tokenizer.expect("AS");

          token = tokenizer.next();
          if (token.type != TokenType.Identifier) {
            throw tokenizer.error(NetsuiteErrorFactory.format("Syntax error near [{0}]. Expected datatype.", new Object[] { token }));
          }

          // Length and scale stay -1 when the type has no parenthesised size; CAST(x AS
          // DECIMAL(10,2)) adds DECIMAL, 10 and 2 after x.
          Token length = new Token("-1", TokenType.Number);
          Token scale = new Token("-1", TokenType.Number);
          if (tokenizer.peek().equals("(")) {
            tokenizer.next();

            length = tokenizer.next();
            if (length.type != TokenType.Number) {
              throw tokenizer.error(NetsuiteErrorFactory.format("Syntax error near [{0}]. Expected length.", new Object[] { length }));
            }
            if (tokenizer.peek().equals(",")) {
              tokenizer.next();
              scale = tokenizer.next();
              if (scale.type != TokenType.Number) {
                throw tokenizer.error(NetsuiteErrorFactory.format("Syntax error near [{0}]. Expected scale.", new Object[] { scale }));
              }
            }

            tokenizer.expect(")");
          }
          function.arguments.add(token);
          function.arguments.add(length);
          function.arguments.add(scale);
        }
      }
      else if (token.isSymbol(",")) {
        // A comma is only accepted after at least one argument and not straight after another
        // comma.
        if ((function.arguments.size() == 0) || (expectParameter))
        {
          throw tokenizer.error(NetsuiteErrorFactory.format("Unexpected delimiter '{0}'.", new Object[] { token.value }));
        }
        expectParameter = true;
      }
      else
      {
        // Numbers, quoted strings, operators and placeholders are accepted only as the first
        // argument or after a comma or operator argument; anywhere else they raise an error.
        if ((function.arguments.size() <= 0) || (expectParameter))
        {
          if (token.equals(Token.PARAMETER)) token = new Token("@" + this.paramCounter++, TokenType.Identifier);
          function.arguments.add(token);
          expectParameter = token.type == TokenType.Operator;
        }
        else throw tokenizer.error(NetsuiteErrorFactory.format("Expected ',', found '{0}'", new Object[] { token.value }));
      }
      token = tokenizer.next();
    }

    // The qualifier column is inserted ahead of every argument parsed above.
    if (qualifier != null) function.arguments.add(0, qualifier);
    return function;
  }
}
