package ZaldaRia;

/** A node of a WHERE / HAVING / ON tree: a Condition or a LogicalExpression. */
public abstract class Criteria
{
  public Criteria()
  {
  }

  public abstract Criteria copy();

  // Writes the node back as SQL text.
  public abstract void appendTo(StringBuilder builder, SqlDialect dialect);

  public abstract boolean isEmpty();

  public abstract void prepare(EvalContext context) throws Exception;

  // Boolean.TRUE/FALSE when the node can be decided from the context, otherwise the (partially evaluated) node.
  public abstract Object evaluate(EvalContext context) throws Exception;
}
