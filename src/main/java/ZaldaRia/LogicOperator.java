package ZaldaRia;

/** Logical operators of a WHERE tree; the order is the precedence (lower binds tighter). */
public enum LogicOperator
{
  Not, And, Or, OpenParens, CloseParens, Unknown
}
