/*
 * Implements a RADIANS function that parses its first text argument as a double and returns the
 * radian value as a string; getInfo supplies a descriptor of the function's signature.
 */
package ZaldaRia;

public class RadiansFunction extends FunctionBase
  implements Function
{
  public String getInfo()
  {
    return "<rsb:info title='RADIANS ( float_expression )' desc='Returns the angle in radians of the angle in degrees.'><ns prefix=SqlMath        name=http://www.vendor.example/formatters/string /><input name='float_expression' desc='The degrees of the angle as a float expression.' required='true' /><output desc='The angle in radians.' xs:type='double'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws ConnectorException
  {
    // Only args[0] is read; further arguments are ignored.
    if (args.length < 1) {
      throw NetsuiteErrorFactory.createException("RADIANS", "You must set one parameter.", new Object[0]);
    }
    double[] degrees = new double[1];
    if (!ArgumentChecker.tryParseDouble(args[0], degrees)) {
      ArgumentChecker.reportInvalidNumber("RADIANS", args[0]);
    }
    // For example, "180" yields "3.141592653589793".
    return "" + Math.toRadians(degrees[0]);
  }
}
