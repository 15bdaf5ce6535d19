/*
 * Evaluates the SQL COS function: it parses the first argument as a double in radians and returns
 * its cosine as text, with metadata describing the function to the host.
 */
package ZaldaRia;

public class CosFunction extends FunctionBase implements Function {

    public String getInfo() {
        return
                "<rsb:info title='COS ( float_expression )' desc='Returns the trigonometric cosine of the specified angle in radians in the specified expression.'>" +
                        "<ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string />" +
                        "<input name='float_expression' desc='The float expression of the specified angle in radians.' required='true' />" +
                        "<output desc='The trigonometric cosine of the angle.' xs:type='double'/>" +
                        "</rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws ConnectorException {
        if (args.length < 1)
            throw NetsuiteErrorFactory.createException("COS", "You must set one parameter.");

        // This one-element array is the out-parameter that tryParseDouble fills with the parsed
        // number.
        double[] values = new double[1];

        if (!ArgumentChecker.tryParseDouble(args[0], values))
            ArgumentChecker.reportInvalidNumber("COS", args[0]);

        double result = Math.cos(values[0]);

        // String concatenation yields Java's double text; for example, "0" gives "1.0".
        return result + "";
    }
}
