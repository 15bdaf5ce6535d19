package ZaldaRia;

abstract class AbstractEvaluator
{
  public abstract String evaluate(ResultRow row, CompoundColumnRef compound,
    String[] params, String[] values) throws ConnectorException;
}
