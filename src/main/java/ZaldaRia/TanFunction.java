/*
 * Evaluates the SQL TAN function: it parses the first argument as a double in radians and returns
 * Math.tan of it as text, with metadata describing the function to the host.
 */
package ZaldaRia;

public class TanFunction extends FunctionBase implements Function {

    public String getInfo() {
        return
                "<rsb:info title='TAN ( float_expression )' desc='Returns the tangent of the input expression.'>" +
                        "<ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string />" +
                        "<input name='float_expression' desc='The expression of type float.' required='true' />" +
                        "<output desc='The tangent of the input expression.' xs:type='double'/>" +
                        "</rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws ConnectorException {
        if (args.length < 1)
            throw NetsuiteErrorFactory.createException("TAN", "You must set one parameter.");

        // tryParseDouble writes the parsed number into this one-element array.
        double[] values = new double[1];

        if (!ArgumentChecker.tryParseDouble(args[0], values))
            ArgumentChecker.reportInvalidNumber("TAN", args[0]);

        double result = Math.tan(values[0]);

        // Only the first argument is read; for example, "0" gives "0.0".
        return result + "";
    }
}
