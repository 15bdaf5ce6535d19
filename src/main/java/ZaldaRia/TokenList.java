/*
 * Collects the tokens of a parenthesized IN value list in order and writes them back as SQL, with
 * each item formatted through TokenReader.formatValue for the given dialect.
 */
package ZaldaRia;

import java.util.ArrayList;

/** The value list of an IN (...) condition, kept as one token. */
public class TokenList extends Token
{
  private ArrayList<Token> items = new ArrayList<Token>();

  public TokenList()
  {
    // The inherited value stays empty; the items live only in the list.
    super("", TokenType.UnquotedStr);
  }

  public void add(Token token)
  {
    this.items.add(token);
  }

  public Token get(int index)
  {
    return this.items.get(index);
  }

  public int size()
  {
    return this.items.size();
  }

  public String toSql(SqlDialect dialect)
  {
    StringBuilder builder = new StringBuilder("(");
    // Example: a number 1 and a string a give (1, 'a'); an empty list gives ().
    for (int i = 0; i < this.items.size(); i++) {
      if (i > 0) builder.append(", ");
      builder.append(TokenReader.formatValue(this.items.get(i), dialect));
    }
    return builder.append(")").toString();
  }

  @Override
  public String toString()
  {
    return toSql(SqlDialect.DEFAULT);
  }
}
