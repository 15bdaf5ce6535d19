/*
 * Parses an UPDATE statement into the fields it inherits from SelectStatement and writes it back
 * as SQL. Each assignment adds a column to columns and its value to values at the same index,
 * which toSql relies on when it pairs them. WHERE criteria and trailing comments reuse the
 * parent's parsing and output.
 */
package ZaldaRia;

import java.util.ArrayList;

/** UPDATE table SET col = value, ... [WHERE criteria]: the assigned columns, their values and the criteria. */
public class UpdateStatement extends SelectStatement
{
  public ArrayList<Token> values = new ArrayList<Token>();

  public UpdateStatement()
  {
  }

  // The reader stands on UPDATE.
  public UpdateStatement(TokenReader reader) throws Exception
  {
    Token table = reader.next();
    // Quoted names are Identifier tokens too, so a bracketed table name is accepted.
    if (table.isEnd() || table.type != TokenType.Identifier) {
      throw reader.error(NetsuiteErrorFactory.format("Expected table name. Found: {0}", table));
    }
    this.tableToken = table;
    this.tableName = table.value;
    reader.expect("SET");
    while (true) {
      Token column = reader.readIdentifier();
      reader.expect("=");
      this.columns.add(new SelectColumn(column.value, column.value, column));
      this.values.add(InsertStatement.parseValue(reader, this));
      // Peek instead of next: when no comma follows, the cursor stays on the last value for
      // parseWhere.
      if (!reader.peek().equals(",")) break;
      reader.next();
    }
    parseWhere(reader, false);
    // Without a WHERE clause, any text left over other than a comment is an error.
    if (this.where == null && !reader.current().isEnd() && reader.current().type != TokenType.Comment) {
      throw reader.error(NetsuiteErrorFactory.format("Expected WHERE. Found {0}", reader.current()));
    }
    parseComments(reader);
  }

  @Override
  protected SelectStatement createEmpty()
  {
    UpdateStatement copy = new UpdateStatement();
    // The copy shares the value tokens but not the list, so adding to one list leaves the other
    // unchanged.
    copy.values = new ArrayList<Token>(this.values);
    return copy;
  }

  @Override
  public String toSql(SqlDialect dialect)
  {
    StringBuilder builder = new StringBuilder("UPDATE ").append(dialect.quote(this.tableName)).append(" SET ");
    for (int i = 0; i < this.columns.size(); i++) {
      if (i > 0) builder.append(", ");
      // Column names are always quoted by the dialect, while each value is written through
      // formatValue according to its token type.
      builder.append(dialect.quote(this.columns.get(i).name)).append(" = ").append(TokenReader.formatValue(this.values.get(i), dialect));
    }
    if (this.where != null) {
      builder.append(" WHERE ");
      appendWhere(builder, dialect);
    }
    return builder.toString();
  }
}
