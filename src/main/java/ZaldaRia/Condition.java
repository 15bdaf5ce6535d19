package ZaldaRia;

import java.math.BigDecimal;

/** One comparison of a criteria tree: left operand (column token or function), operator and value (token, IN list or function). */
public class Condition extends Criteria
{
  public Token left;
  public String operator;
  public Token value;
  public FunctionColumn leftFunction;
  public FunctionColumn rightFunction;

  public Condition(Token left, String operator, Token value)
  {
    this.left = left;
    // The operator is upper-cased once, so the checks for "IN", "LIKE", "IS" and the others match
    // whatever case was parsed.
    this.operator = operator.toUpperCase();
    this.value = value;
  }

  public Condition(Token left, String operator, FunctionColumn value)
  {
    this(left, operator, value.token);
    this.rightFunction = value;
  }

  public Condition(FunctionColumn left, String operator, Token value)
  {
    this(left.token, operator, value);
    this.leftFunction = left;
  }

  public Condition(FunctionColumn left, String operator, FunctionColumn value)
  {
    this(left.token, operator, value.token);
    this.leftFunction = left;
    this.rightFunction = value;
  }

  @Override
  public Criteria copy()
  {
    Condition copy = new Condition(this.left, this.operator, this.value);
    copy.leftFunction = this.leftFunction == null ? null : (FunctionColumn)this.leftFunction.copy();
    copy.rightFunction = this.rightFunction == null ? null : (FunctionColumn)this.rightFunction.copy();
    return copy;
  }

  @Override
  public boolean isEmpty()
  {
    // Empty only with no left function and a missing or zero-length left token.
    return this.leftFunction == null && (this.left == null || this.left.value.length() == 0);
  }

  @Override
  public void appendTo(StringBuilder builder, SqlDialect dialect)
  {
    if (this.leftFunction != null) {
      builder.append(this.leftFunction.toSql(dialect));
    } else if (this.left.type == TokenType.Identifier && !this.left.isParameter()) {
      builder.append(dialect.quote(this.left.value));
    } else {
      builder.append(TokenReader.formatValue(this.left, dialect));
    }
    if (this.operator.length() == 0) {
      return; // a boolean function standing alone
    }
    builder.append(" ").append(this.operator).append(" ");
    if (this.rightFunction != null) {
      builder.append(this.rightFunction.toSql(dialect));
    } else if (this.value instanceof TokenList) {
      builder.append(((TokenList)this.value).toSql(dialect));
    } else {
      builder.append(TokenReader.formatValue(this.value, dialect));
    }
  }

  // Binds the parameter value to the literal known in the context.
  @Override
  public void prepare(EvalContext context) throws Exception
  {
    if (this.value != null && this.value.isParameter() && context.hasValue(this.value.value)) {
      Object bound = context.getValue(this.value.value);
      // A bound null becomes the NULL identifier and a Number a number token. Anything else
      // becomes a string token through toString.
      if (bound == null) {
        this.value = new Token("NULL", TokenType.Identifier);
      } else if (bound instanceof Number) {
        this.value = new Token(bound.toString(), TokenType.Number);
      } else {
        this.value = new Token(bound.toString(), TokenType.Str, true);
      }
    }
  }

  @Override
  public Object evaluate(EvalContext context) throws Exception
  {
    // The condition returns itself when either side is a function or has no known value, so the
    // caller can keep it unevaluated.
    if (this.leftFunction != null || this.rightFunction != null || !isKnown(this.left, context) || !isKnown(this.value, context)) {
      return this;
    }
    Object l = valueOf(this.left, context);
    if (this.operator.equals("IS") || this.operator.equals("IS NOT")) {
      // IS and IS NOT only test the left side for null: with x null, "x IS NULL" is true and "x IS
      // NOT NULL" false.
      return Boolean.valueOf((l == null) == this.operator.equals("IS"));
    }
    if (this.value instanceof TokenList) {
      TokenList list = (TokenList)this.value;
      boolean found = false, unknown = l == null;
      // The loop stops at the first match. A null left value skips it, so the result is false for
      // both IN and NOT IN.
      for (int i = 0; i < list.size() && !found && l != null; i++) {
        boolean known = isKnown(list.get(i), context);
        Object r = known ? valueOf(list.get(i), context) : null;
        unknown |= known && r == null;
        found = r != null && compare(l, r) == 0;
      }
      // a null compares as it does with = (false), so NOT IN with a null on either side is false too
      return Boolean.valueOf(found ? this.operator.equals("IN") : !unknown && this.operator.equals("NOT IN"));
    }
    Object r = valueOf(this.value, context);
    if (l == null || r == null) {
      // Any other comparison with a null on either side is false, != included.
      return Boolean.FALSE;
    }
    if (this.operator.equals("LIKE") || this.operator.equals("NOT LIKE")) {
      // LIKE ignores case. % becomes .*, _ becomes ., and the rest is quoted literally: 'a%c'
      // matches "ABC".
      String regex = ("\\Q" + r.toString().toLowerCase() + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
      return Boolean.valueOf(l.toString().toLowerCase().matches(regex) == this.operator.equals("LIKE"));
    }
    int c = compare(l, r);
    if (this.operator.equals("=")) return Boolean.valueOf(c == 0);
    if (this.operator.equals("!=")) return Boolean.valueOf(c != 0);
    if (this.operator.equals("<")) return Boolean.valueOf(c < 0);
    if (this.operator.equals(">")) return Boolean.valueOf(c > 0);
    if (this.operator.equals("<=")) return Boolean.valueOf(c <= 0);
    if (this.operator.equals(">=")) return Boolean.valueOf(c >= 0);
    // An operator not handled above leaves the condition unevaluated.
    return this;
  }

  private static boolean isKnown(Token token, EvalContext context)
  {
    // Literals and lists are always known. Identifiers and parameters are known only when the
    // context has a value for them.
    if (token instanceof TokenList || token.type == TokenType.Str || token.type == TokenType.Number || token.equals("NULL")) {
      return true;
    }
    return token.type == TokenType.Identifier || token.isParameter() ? context.hasValue(token.value) : false;
  }

  private static Object valueOf(Token token, EvalContext context)
  {
    if (token.type == TokenType.Str || token.type == TokenType.Number) {
      return token.value;
    }
    return token.equals("NULL") ? null : context.getValue(token.value);
  }

  // Numbers compare by value, everything else as case-insensitive text.
  private static int compare(Object l, Object r)
  {
    try {
      // When both sides parse as decimals they compare by value: "10" > "9" and "1.0" = "1".
      // Otherwise they compare as text, where "10" < "9".
      return new BigDecimal(l.toString()).compareTo(new BigDecimal(r.toString()));
    } catch (NumberFormatException e) {
      return l.toString().compareToIgnoreCase(r.toString());
    }
  }
}
