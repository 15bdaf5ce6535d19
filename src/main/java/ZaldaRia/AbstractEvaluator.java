/*
 * Declares an abstract evaluation hook that returns a string and may throw ConnectorException.
 */
package ZaldaRia;

abstract class AbstractEvaluator
{
  public abstract String evaluate(ResultRow row, FunctionColumn compound,
    String[] params, String[] values) throws ConnectorException;
}
