/*
 * Binary AND/OR node of a criteria tree. It renders itself as parenthesized SQL-like text,
 * prepares both sides, and evaluates by folding constant Boolean sides away, returning either a
 * Boolean or a smaller expression that still needs data.
 */
package ZaldaRia;

public class LogicalExpression
  extends Criteria
{
  public Criteria right;
  public Criteria left;
  public LogicOperator operator;
  
  public LogicalExpression() {}
  
  public LogicalExpression(LogicOperator op, Criteria l, Criteria r)
  {
    this.operator = op;
    this.left = l;
    this.right = r;
  }
  
  @Override
  public boolean isEmpty()
  {
    return false;
  }
  
  @Override
  public Criteria copy()
  {
    // Both children are copied, so the copy shares no subtree with this node; both sides must be
    // non-null here.
    return new LogicalExpression(this.operator, this.left.copy(), this.right.copy());
  }
  
  @Override
  public void appendTo(StringBuilder buf, SqlDialect dialect)
  {
    // Writes, for example, "(a = 1 AND b = 2)" with the operator in upper case.
    buf.append("(");
    this.left.appendTo(buf, dialect);
    buf.append(" ");
    switch (this.operator)
    {
    case And: 
      buf.append("AND ");
      break;
    case Or: 
      buf.append("OR ");
    }
    this.right.appendTo(buf, dialect);
    buf.append(")");
  }
  
  @Override
  public void prepare(EvalContext context)
    throws Exception
  {
    // Null sides are skipped here, unlike in copy, appendTo and evaluate.
    if (this.left != null) {
      this.left.prepare(context);
    }
    if (this.right != null) {
      this.right.prepare(context);
    }
  }
  
  @Override
  public Object evaluate(EvalContext context)
    throws Exception
  {
    Object o = this.left.evaluate(context);
    Object r;
    switch (this.operator)
    {
    // For And, a false left side decides the result, and a true left side leaves the right side's
    // result as the answer.
    case And: 
      if (o != null)
      {
        if (o.equals(Boolean.valueOf(false))) {
          return Boolean.valueOf(false);
        }
        if (o.equals(Boolean.valueOf(true))) {
          return this.right.evaluate(context);
        }
      }
      // The left side was not a Boolean, so a false right side still decides the result, and a
      // true right side reduces the whole to the left side alone.
      r = this.right.evaluate(context);
      if (r != null)
      {
        if (r.equals(Boolean.valueOf(false))) {
          return Boolean.valueOf(false);
        }
        if (r.equals(Boolean.valueOf(true))) {
          return o;
        }
      }
      break;
    // Or mirrors And: a true side decides the result, and a false side reduces the expression to
    // the other side.
    case Or: 
      if (o != null)
      {
        if (o.equals(Boolean.valueOf(true))) {
          return Boolean.valueOf(true);
        }
        if (o.equals(Boolean.valueOf(false))) {
          return this.right.evaluate(context);
        }
      }
      r = this.right.evaluate(context);
      if (r != null)
      {
        if (r.equals(Boolean.valueOf(true))) {
          return Boolean.valueOf(true);
        }
        if (r.equals(Boolean.valueOf(false))) {
          return o;
        }
      }
      break;
    default: 
      // Any other operator evaluates both sides without folding.
      r = this.right.evaluate(context);
    }
    // Neither side could be reduced to a constant: keep a partially evaluated expression
    return new LogicalExpression(this.operator, (Criteria)o, (Criteria)r);
  }
}
