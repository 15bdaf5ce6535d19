/*
 * Formatter function returning 'true' when either the attribute value or the first parameter reads
 * as true, otherwise 'false'.
 */
package ZaldaRia;

/**
 *  OR function support.
 * 
 */
 
public class 
OrFunction extends AbstractFunction
	implements Function
{
	public String 
	getInfo()
	{
		StringBuilder b = new StringBuilder();
		b.append("<rsb:info title='[rss:attr | or(value)]'");
		b.append(  " desc='Returns the OR of two values.  The values provided on each side must be 1/0, yes/no or true/false.'>");
		b.append("<ns prefix=Math             name=http://www.vendor.example/formatters/math />");
		b.append("<input name='value' desc='The boolean value to compare by.' required='true' />");
		b.append("<output desc='The binary OR of the two inputs.'/>");
		b.append("</rsb:info>");
		return b.toString();
	}

	@Override
	public String
	evaluate(String value, String[] values)
		throws ConnectorException
	{
		// Only the first parameter is used; any further ones are ignored.
		if (values.length < 1) 
			throw new ConnectorException(StringUtils.nameOf(this), "You must provide at least one parameter.");
		boolean b1 = false;
		boolean b2 = false;
		// Unreadable values count as false instead of failing. The parameter is read only when the
		// value is false, so 'yes' with 'junk' gives 'true'.
		try { b1 = StringUtils.toBoolean(value, false); } catch(Exception ex) {}
		if (!b1) {
			try { b2 = StringUtils.toBoolean(values[0], false); } catch(Exception ex) {}
		}
		return ((b1 || b2)) ? "true" : "false";
	}
}
