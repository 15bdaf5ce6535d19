/*
 * Evaluates a two-argument arc tangent for the expression engine: the first parameter is the
 * y-coordinate and the second the x-coordinate, each parsed as a double, and the Math.atan2 result
 * is returned as text; getInfo supplies the markup that documents the function.
 */
package ZaldaRia;

public class Atan2Function extends FunctionBase implements Function
{

    public String getInfo()
    {
        return "<rsb:info title='ATN2 ( float_expression1 , float_expression2 )' desc='Returns the angle in radians between the positive x-axis and the ray from"               +
                       " the origin to the point (y, x) where x and y are the values of the two specified float expressions.'>"       +
                       "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />"            +
                       "<input name='float_expression1' desc='The float expression that is the y-coordinate.' required='true' />" +
                       "<input name='float_expression2' desc='The float expression that is the x-coordinate.' required='true' />" +
                       "<output desc='The angle in radians between the two coordinates.' xs:type='double'/>"     +
                       "</rsb:info>";
    }

    @Override
    public String evaluate(String[] parameters) throws ConnectorException
    {
        if (parameters.length != 2)
            throw NetsuiteErrorFactory.createException("ATN2", "Two parameters are required.", new Object[0]);

        // Parse the f1 parameter.
        double[] doubles = new double[1];
        if ( !ArgumentChecker.tryParseDouble(parameters[0], doubles) )
            ArgumentChecker.reportInvalidNumber("ATN2", parameters[0]);

        // The same one-element array is reused for both parses, so y must be copied out before the
        // second parse overwrites it.
        double y = doubles[0];

        // Parse the f2 parameter.
        if ( !ArgumentChecker.tryParseDouble(parameters[1], doubles) )
            ArgumentChecker.reportInvalidNumber("ATN2", parameters[1]);

        double x = doubles[0];

        // Math.atan2 takes y first; for parameters "1" and "1" this yields 0.7853981633974483,
        // returned in Double.toString form.
        double result = Math.atan2( y, x );

        return "" + result;
    }
}
