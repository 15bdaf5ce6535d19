package ZaldaRia;

/** The kinds of token the SQL reader produces. */
public enum TokenType
{
  Comment, Identifier, Operator, UnquotedStr, Str, Number, Parameter, End
}
