/*
 * Divides a numeric attribute value by an optional argument and returns the formatted quotient;
 * getInfo describes the formatter and its one input to the host.
 */
package ZaldaRia;

public class AttributeDivideFunction extends AbstractFunction implements Function {
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([value])]' desc='Returns the result of dividing the numeric attribute value by the specified value of the parameter.'>" +
                "<ns prefix=Math             name=http://www.rssbus.com/formatters/math />" +
                "<input name='value' desc='The optional numeric value to divide the numeric attribute value by. Default is 2.' default='2'/>" +
                "<output desc='The results of dividing the numeric attribute value with the specified parameter value.'/>" +
                "</rsb:info>";
    }

    @Override
    public String evaluate(String attr, String[] args) throws ConnectorException {
		double av = StringUtils.toDouble(attr, 0.0);
		double result;
		// Only the first argument is read. For example, attribute "9" with argument "3" gives 3,
		// and with no arguments gives 4.5. A zero divisor yields infinity or NaN under double
		// arithmetic rather than an exception.
		if (args != null && args.length > 0) {
			double nextVal = StringUtils.toDouble(args[0], 2.0);
			result = av / nextVal; 
		}
		else {
			result = av / 2.0; 
		}
		return StringUtils.formatNumber(result);
    }
}
