/*
 * Splits a SQL statement into tokens once, at construction, and records each token's character
 * offset at the same index in a parallel list. After that it serves the statement parsers as a
 * cursor over the token list. The index starts before the first token, and past either end
 * current() and peek() return an End token instead of failing. Parsers save position() and later
 * reset() to backtrack, and error() maps the current index back to a character offset for its
 * message. formatValue works the other way and writes a single token back as SQL text.
 */
package ZaldaRia;

import java.util.ArrayList;

/** The SQL lexer and token cursor the statement parsers read from: current/next/peek, back and reset, and errors that carry the position. */
public class TokenReader
{
  private static final Token END = new Token("", TokenType.End);

  private String text;
  private ArrayList<Token> tokens = new ArrayList<Token>();
  private ArrayList<Integer> offsets = new ArrayList<Integer>();
  private int index = -1;
  public int depth = 0;

  public TokenReader(String text) throws Exception
  {
    this.text = text;
    tokenize();
  }

  public Token current()
  {
    return this.index >= 0 && this.index < this.tokens.size() ? this.tokens.get(this.index) : END;
  }

  public Token next()
  {
    // The index stops at tokens.size(), one past the last token, so repeated next() calls at the
    // end keep returning END, and a single back() returns to the last token.
    if (this.index < this.tokens.size()) this.index++;
    return current();
  }

  public Token peek()
  {
    return this.index + 1 < this.tokens.size() ? this.tokens.get(this.index + 1) : END;
  }

  public void back()
  {
    // Stops at -1, so back() before the first token does nothing.
    if (this.index >= 0) this.index--;
  }

  public int position()
  {
    return this.index;
  }

  public void reset(int position)
  {
    // There is no range check; an out-of-range position makes current() return END.
    this.index = position;
  }

  // Moves to the next token, which must be the given keyword or symbol.
  public void expect(String expected) throws Exception
  {
    Token token = next();
    // Token.equals(String) ignores case and never matches a quoted token, so a quoted "SET" does
    // not satisfy expect("SET").
    if (!token.equals(expected)) {
      throw error(NetsuiteErrorFactory.format("Expected {0}. Found: {1}", expected, token.isEnd() ? "end of statement" : token.value));
    }
  }

  public void consume(String expected) throws Exception
  {
    expect(expected);
  }

  public void skipClosing(String closing) throws Exception
  {
    // Peeks first, so the cursor does not move when the closing token is missing.
    if (!peek().equals(closing)) {
      throw error(NetsuiteErrorFactory.format("Missing closing parenthesis."));
    }
    next();
  }

  public Token readIdentifier() throws Exception
  {
    Token token = next();
    if (token.type != TokenType.Identifier) {
      throw error(NetsuiteErrorFactory.format("Expected identifier but found {0} with value {1} instead.", token.type, token.value));
    }
    return token;
  }

  // A syntax error at the current token, with its character position in the statement.
  public Exception error(String message)
  {
    // Before the first token the position is 0, and past the last token it is the text length.
    // Example: in "SELECT a" with the cursor on a (index 1), the position is 7.
    int at = this.index < 0 ? 0 : this.index < this.offsets.size() ? this.offsets.get(this.index) : this.text.length();
    return new SqlException("SqlParser", message + " (at position " + at + ")");
  }

  // A token written back as SQL: strings quoted, quoted identifiers through the dialect, the rest as is.
  public static String formatValue(Token token, SqlDialect dialect)
  {
    // A TokenList is checked first because its type, UnquotedStr, would otherwise fall to the
    // default case and print its empty value.
    if (token instanceof TokenList) {
      return ((TokenList)token).toSql(dialect);
    }
    switch (token.type) {
    case Str:
      // Embedded quotes are doubled again, which undoes the lexer: the value it's becomes 'it''s'.
      return "'" + token.value.replace("'", "''") + "'";
    case Identifier:
      // Only identifiers that were quoted in the source go through the dialect's quoting; a bare
      // name is written as it was read.
      return token.quoted ? dialect.quote(token.value) : token.value;
    case Comment:
      return "/*" + token.value + "*/";
    default:
      return token.value;
    }
  }

  private void tokenize() throws Exception
  {
    int i = 0;
    int n = this.text.length();
    while (i < n) {
      char c = this.text.charAt(i);
      int start = i;
      if (Character.isWhitespace(c)) {
        i++;
        continue;
      }
      // A -- comment runs to the end of the line. Its text excludes the dashes and is trimmed, and
      // the newline is left for the whitespace branch.
      if (c == '-' && i + 1 < n && this.text.charAt(i + 1) == '-') {
        int end = this.text.indexOf('\n', i);
        end = end < 0 ? n : end;
        add(new Token(this.text.substring(i + 2, end).trim(), TokenType.Comment), start);
        i = end;
      }
      else if (c == '/' && i + 1 < n && this.text.charAt(i + 1) == '*') {
        int end = this.text.indexOf("*/", i + 2);
        // An unclosed block comment is an error at the offset where it starts.
        if (end < 0) throw lexError("Unterminated comment.", start);
        add(new Token(this.text.substring(i + 2, end).trim(), TokenType.Comment), start);
        i = end + 2;
      }
      else if (c == '\'' || c == '"' || c == '[' || c == '`') {
        // A single quote starts a string; a double quote, bracket or backtick starts a quoted
        // identifier. Only [ closes with a different character.
        char close = c == '[' ? ']' : c;
        StringBuilder value = new StringBuilder();
        i++;
        while (true) {
          if (i >= n) throw lexError(c == '\'' ? "Unterminated string literal." : "Unterminated quoted identifier.", start);
          char d = this.text.charAt(i++);
          if (d == close) {
            // Example: 'it''s' reads as it's, and [a]]b] reads as a]b.
            if (i < n && this.text.charAt(i) == close) { // doubled closing character
              value.append(d);
              i++;
              continue;
            }
            break;
          }
          value.append(d);
        }
        add(new Token(value.toString(), c == '\'' ? TokenType.Str : TokenType.Identifier, true), start);
      }
      else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(this.text.charAt(i + 1)))
          || (c == '-' && i + 1 < n && Character.isDigit(this.text.charAt(i + 1)) && signAllowed())) {
        // Digits and dots are taken greedily, so 1.2.3 becomes one Number token.
        i++;
        while (i < n && (Character.isDigit(this.text.charAt(i)) || this.text.charAt(i) == '.')) i++;
        // An exponent is taken only when a digit follows the e and its optional sign: 1e+5 is one
        // number, but in 2e the e is left to start a name.
        if (i < n && (this.text.charAt(i) == 'e' || this.text.charAt(i) == 'E')) {
          int e = i + 1;
          if (e < n && (this.text.charAt(e) == '+' || this.text.charAt(e) == '-')) e++;
          if (e < n && Character.isDigit(this.text.charAt(e))) {
            i = e;
            while (i < n && Character.isDigit(this.text.charAt(i))) i++;
          }
        }
        add(new Token(this.text.substring(start, i), TokenType.Number), start);
      }
      else if (c == '@' && i + 1 < n && isNameChar(this.text.charAt(i + 1)) && !followsName(start)) {
        // The result is one Identifier, such as @name or @1, which Token.isParameter treats as a
        // parameter. Otherwise @ falls through to the operator branch.
        i++;
        while (i < n && isNameChar(this.text.charAt(i))) i++;
        add(new Token(this.text.substring(start, i), TokenType.Identifier), start);
      }
      else if (Character.isLetter(c) || c == '_' || c == '#' || c == '$') {
        // an unquoted name keeps its dots: t.col, schema.func, t.*
        while (i < n) {
          char d = this.text.charAt(i);
          if (isNameChar(d)) {
            i++;
          } else if (d == '.' && i + 1 < n && (Character.isLetter(this.text.charAt(i + 1)) || this.text.charAt(i + 1) == '_' || this.text.charAt(i + 1) == '*')) {
            i += this.text.charAt(i + 1) == '*' ? 2 : 1;
          } else {
            // A dot before a digit ends the name, so t.1 lexes as t followed by the number .1.
            break;
          }
        }
        add(new Token(this.text.substring(start, i), TokenType.Identifier), start);
      }
      else if (c == '*') {
        i++;
        // A lone * is typed Identifier, not Operator, so isSymbol("*") is false for it.
        add(new Token("*", TokenType.Identifier), start);
      }
      else if (c == '?') {
        i++;
        add(new Token("?", TokenType.Parameter), start);
      }
      else {
        // Two-character operators are tried first so that <= is not split into < and =. Characters
        // in neither set, such as & or ^, are an error.
        String two = i + 1 < n ? this.text.substring(i, i + 2) : "";
        if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||")) {
          i += 2;
          add(new Token(two, TokenType.Operator), start);
        } else if ("=<>(),.+-/%;@!|{}".indexOf(c) > -1) {
          i++;
          add(new Token(String.valueOf(c), TokenType.Operator), start);
        } else {
          throw lexError("Unexpected character '" + c + "'.", start);
        }
      }
    }
  }

  private void add(Token token, int offset)
  {
    this.tokens.add(token);
    // Offsets stay index for index with tokens, which error() relies on.
    this.offsets.add(Integer.valueOf(offset));
  }

  private static boolean isNameChar(char c)
  {
    return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$';
  }

  // '@' right after a name (tbl@datasource) is an operator, not a parameter.
  private boolean followsName(int offset)
  {
    // Example: in tbl@ds the @ follows l, so it becomes an operator and ds a separate name; in x =
    // @p it starts the parameter @p.
    return offset > 0 && (isNameChar(this.text.charAt(offset - 1)) || this.text.charAt(offset - 1) == ']');
  }

  // A '-' starts a negative number only where a value is expected.
  private boolean signAllowed()
  {
    // Example: in a - 1 the last token is the name a, so - is an operator; in WHERE x = -1 the
    // last token is =, so -1 is one number. After ) the minus is always an operator.
    if (this.tokens.isEmpty()) return true;
    Token last = this.tokens.get(this.tokens.size() - 1);
    if (last.type == TokenType.Operator) return !last.value.equals(")");
    return last.type == TokenType.Identifier && !last.quoted
      && (last.equals("SELECT") || last.equals("WHERE") || last.equals("AND") || last.equals("OR") || last.equals("NOT")
      || last.equals("ON") || last.equals("HAVING") || last.equals("LIKE") || last.equals("IN") || last.equals("IS"));
  }

  private Exception lexError(String message, int offset)
  {
    // Unlike error(), this uses the character offset directly, because no token index exists yet
    // during lexing.
    return new SqlException("SqlParser", NetsuiteErrorFactory.format(message) + " (at position " + offset + ")");
  }
}
