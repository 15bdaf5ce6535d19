/*
 * Public connector that adds nothing and inherits all behavior from BaseConnector.
 */
package ZaldaRia;

public class DefaultConnector
  extends BaseConnector
{
}
