/*
 * Parses an EXEC or EXECUTE statement into a procedure name and two parallel lists, where index i
 * of paramNames and paramValues describe the same argument. toSql writes the statement back out,
 * and createEmpty copies the parsed parts into a fresh instance.
 */
package ZaldaRia;

import java.util.ArrayList;

/** EXEC[UTE] procedure [[@]name = ] value, ...: the procedure name and its named or positional parameters. */
public class ExecStatement extends SelectStatement
{
  public String procedureName;
  public ArrayList<String> paramNames = new ArrayList<String>();
  public ArrayList<Token> paramValues = new ArrayList<Token>();

  public ExecStatement()
  {
  }

  // The reader stands on EXEC or EXECUTE; a positional parameter has a null name.
  public ExecStatement(TokenReader reader) throws Exception
  {
    // Any identifier token is accepted as the procedure name, whether quoted or not.
    Token name = reader.next();
    if (name.isEnd() || name.type != TokenType.Identifier) {
      throw reader.error(NetsuiteErrorFactory.format("Expected procedure name. Found: {0}", name));
    }
    this.procedureName = name.value;
    // The argument list may be wrapped in parentheses; parens records this so the loop knows
    // whether ")" or the statement end closes the list.
    boolean parens = reader.peek().equals("(");
    if (parens) reader.next();
    Token next = reader.peek();
    // With no arguments (end, a comment, or "()"), the closing parenthesis is consumed if present,
    // and so is the token after it, before trailing comments are read.
    if (next.isEnd() || next.type == TokenType.Comment || (parens && next.equals(")"))) {
      if (parens) reader.next();
      reader.next();
      parseComments(reader);
      return;
    }
    while (true) {
      String paramName = null;
      // An unquoted identifier followed by "=" is a parameter name stored without its "@", so "@id
      // = 5" gives name id and value 5. Otherwise the reader is rewound to mark and the identifier
      // is parsed as a positional value.
      if (reader.peek().type == TokenType.Identifier && !reader.peek().quoted) {
        int mark = reader.position();
        Token candidate = reader.next();
        if (reader.peek().equals("=")) {
          reader.next();
          paramName = candidate.value.startsWith("@") ? candidate.value.substring(1) : candidate.value;
        } else {
          reader.reset(mark);
        }
      }
      // Both lists grow together on every pass, and a positional argument stores null, which keeps
      // the indexes aligned.
      this.paramNames.add(paramName);
      this.paramValues.add(InsertStatement.parseValue(reader, this));
      Token token = reader.next();
      // Inside parentheses, ")" ends the list, and the token after it is consumed as well.
      if (parens && token.equals(")")) {
        reader.next();
        break;
      }
      if (!token.equals(",")) {
        // Without parentheses, the list ends at the statement end or at a comment. With
        // parentheses, anything other than "," or ")" is an error, including the end.
        if (parens || (!token.isEnd() && token.type != TokenType.Comment)) {
          throw reader.error(NetsuiteErrorFactory.format("Expected ',' or the end of the statement. Found '{0}' instead.", token.isEnd() ? "end of statement" : token.value));
        }
        break;
      }
    }
    parseComments(reader);
  }

  @Override
  protected SelectStatement createEmpty()
  {
    // The lists are copied so the copy can be changed on its own; the Token objects themselves are
    // shared.
    ExecStatement copy = new ExecStatement();
    copy.procedureName = this.procedureName;
    copy.paramNames = new ArrayList<String>(this.paramNames);
    copy.paramValues = new ArrayList<Token>(this.paramValues);
    return copy;
  }

  @Override
  public String toSql(SqlDialect dialect)
  {
    // The output always uses EXEC; named arguments get "@" and " = ", so parameters id=5 and a
    // positional 'x' give EXEC <quoted name> @id = 5, 'x'.
    StringBuilder builder = new StringBuilder("EXEC ").append(dialect.quote(this.procedureName));
    for (int i = 0; i < this.paramValues.size(); i++) {
      builder.append(i > 0 ? ", " : " ");
      if (this.paramNames.get(i) != null) builder.append("@").append(this.paramNames.get(i)).append(" = ");
      builder.append(TokenReader.formatValue(this.paramValues.get(i), dialect));
    }
    return builder.toString();
  }
}
