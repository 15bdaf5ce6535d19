package ZaldaRia;

import java.util.ArrayList;

/** INSERT INTO table [(col, ...)] VALUES (value, ...) | SELECT ...: the target columns and their values (or the source query). */
public class InsertStatement extends SelectStatement
{
  public ArrayList<Token> values = new ArrayList<Token>();
  public SelectQuery select;

  public InsertStatement()
  {
  }

  // The reader stands on INSERT.
  public InsertStatement(TokenReader reader) throws Exception
  {
    // Reads the table name, an optional column list, then either a SELECT source or a VALUES list;
    // the table must be a plain identifier token.
    reader.expect("INTO");
    Token table = reader.next();
    if (table.isEnd() || table.type != TokenType.Identifier) {
      throw reader.error(NetsuiteErrorFactory.format("Expected table name. Found: {0}", table));
    }
    this.tableToken = table;
    this.tableName = table.value;
    if (reader.peek().equals("(")) {
      reader.next();
      while (true) {
        Token column = reader.readIdentifier();
        // The column's own name is passed as both of the first two arguments.
        this.columns.add(new SelectColumn(column.value, column.value, column));
        Token token = reader.next();
        if (token.equals(")")) break;
        if (!token.equals(",")) {
          throw reader.error(NetsuiteErrorFactory.format("Expected ',' or ')'. Found '{0}' instead.", token));
        }
      }
    }
    Token token = reader.next();
    if (token.equals("SELECT")) {
      // A SELECT source takes over the rest of the statement, so no value count check or trailing
      // comment parsing happens here.
      this.select = new SelectQuery(reader);
      return;
    }
    if (!token.equals("VALUES")) {
      throw reader.error(NetsuiteErrorFactory.format("Expected VALUES or SELECT. Found: {0}", token));
    }
    reader.expect("(");
    this.values = parseValues(reader, this);
    // The count is checked only when columns were listed; for example, three columns with two
    // values fails, while no column list accepts any number of values.
    if (this.columns.size() > 0 && this.columns.size() != this.values.size()) {
      throw reader.error(NetsuiteErrorFactory.format("The number of values ({0}) does not match the number of columns ({1}).", this.values.size(), this.columns.size()));
    }
    reader.next();
    parseComments(reader);
  }

  // Reads "value, ... )" after the opening parenthesis; '?' becomes @1, @2, ... in order.
  static ArrayList<Token> parseValues(TokenReader reader, SelectStatement statement) throws Exception
  {
    // Values go into a new list, so the caller decides whether to keep or replace the statement's
    // own list.
    ArrayList<Token> values = new ArrayList<Token>();
    while (true) {
      values.add(parseValue(reader, statement));
      Token token = reader.next();
      if (token.equals(")")) return values;
      if (!token.equals(",")) {
        throw reader.error(NetsuiteErrorFactory.format("Expected ',' or ')'. Found '{0}' instead.", token.isEnd() ? "end of statement" : token.value));
      }
    }
  }

  static Token parseValue(TokenReader reader, SelectStatement statement) throws Exception
  {
    Token value = reader.next();
    if (value.isEnd() || value.type == TokenType.Operator) {
      throw reader.error(NetsuiteErrorFactory.format("Expected a value. Found: {0}", value.isEnd() ? "end of statement" : value.value));
    }
    if (value.equals(Token.PARAMETER)) {
      // The counter lives on the statement, so numbering continues across every VALUES list parsed
      // into the same statement.
      value = new Token("@" + statement.paramCounter++, TokenType.Identifier);
    }
    return value;
  }

  static void appendValues(StringBuilder builder, ArrayList<Token> values, SqlDialect dialect)
  {
    // Writes the values comma-separated with no brackets; an empty list writes nothing.
    for (int i = 0; i < values.size(); i++) {
      if (i > 0) builder.append(", ");
      builder.append(TokenReader.formatValue(values.get(i), dialect));
    }
  }

  @Override
  protected SelectStatement createEmpty()
  {
    InsertStatement copy = new InsertStatement();
    // The copy gets its own list, so adding values to it leaves this statement's list unchanged;
    // the tokens themselves are shared.
    copy.values = new ArrayList<Token>(this.values);
    copy.select = this.select == null ? null : (SelectQuery)this.select.copy();
    return copy;
  }

  @Override
  public String toSql(SqlDialect dialect)
  {
    StringBuilder builder = new StringBuilder("INSERT INTO ").append(dialect.quote(this.tableName));
    if (this.columns.size() > 0) {
      builder.append(" (");
      for (int i = 0; i < this.columns.size(); i++) {
        if (i > 0) builder.append(", ");
        builder.append(dialect.quote(this.columns.get(i).name));
      }
      builder.append(")");
    }
    // A SELECT source replaces the VALUES clause entirely.
    if (this.select != null) {
      return builder.append(" ").append(this.select.toSql(dialect)).toString();
    }
    builder.append(" VALUES (");
    appendValues(builder, this.values, dialect);
    return builder.append(")").toString();
  }
}
