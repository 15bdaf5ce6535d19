package ZaldaRia;

/** One lexical token of a SQL statement: its text, its type and whether it was quoted. */
public class Token
{
  public static final Token NULL = new Token("", TokenType.End);
  public static final Token EMPTY = new Token("", TokenType.End);
  public static final Token AT = new Token("@", TokenType.Operator);
  public static final Token SUBQUERY = new Token("SUBQUERY", TokenType.UnquotedStr);
  public static final Token PARAMETER = new Token("?", TokenType.Parameter);

  public String value;
  public TokenType type;
  public boolean quoted = false;

  public Token(String value, TokenType type)
  {
    this.value = value;
    this.type = type;
  }

  public Token(String value, TokenType type, boolean quoted)
  {
    this(value, type);
    this.quoted = quoted;
  }

  // Case-insensitive comparison of an unquoted token with a keyword or symbol.
  public boolean equals(String text)
  {
    return !this.quoted && this.type != TokenType.End && this.value.equalsIgnoreCase(text);
  }

  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof Token)) {
      return false;
    }
    Token token = (Token)other;
    return this.type == token.type && this.quoted == token.quoted && this.value.equalsIgnoreCase(token.value);
  }

  @Override
  public int hashCode()
  {
    return this.value.toLowerCase().hashCode();
  }

  public boolean isEnd()
  {
    return this.type == TokenType.End;
  }

  // A '?' placeholder or a named/numbered parameter such as @name or @1.
  public boolean isParameter()
  {
    return !this.quoted && (this.type == TokenType.Parameter || (this.type == TokenType.Identifier && this.value.startsWith("@")));
  }

  public boolean isKeyword(String keyword)
  {
    return this.type == TokenType.Identifier && equals(keyword);
  }

  public boolean isSymbol(String symbol)
  {
    return this.type == TokenType.Operator && this.value.equals(symbol);
  }

  @Override
  public String toString()
  {
    return this.value;
  }
}
