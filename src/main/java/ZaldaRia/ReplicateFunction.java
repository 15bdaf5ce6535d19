/*
 * SQL-style REPLICATE: evaluate repeats the first argument as many times as the second argument,
 * parsed as an int, says, and getInfo describes this contract.
 */
package ZaldaRia;

public class ReplicateFunction extends FunctionBase implements Function
{
	public String getInfo()
	{
		return "<rsb:info title='REPLICATE ( string_expression ," +
			"integer_expression ) ' desc='Repeats the string value the specified " +
			"number of times.'>" +
			"<ns prefix=SqlString         name=http://www.rssbus.com/" +
			"formatters/string /><input name='string_expression' desc='The string " +
			"to replicate.' req='true' /><input name='integer_expression' " +
			"desc='The repeat count.' req='true' /><output desc='The replicated " +
			"string.'/></rsb:info>";
	}
	
	@Override
	public String evaluate(String[] args) throws ConnectorException
	{
		// Exactly two arguments are required; a null string argument yields an empty result before
		// the count is parsed.
		if (args.length != 2)
			throw NetsuiteErrorFactory.createException(StringUtils.getName(this), "You must set two parameters.", new Object[0]);
		if (args[0] == null)
			return "";

		int count = 0;
		
		try {
			count = Integer.parseInt(args[1]);
		} catch (Exception ex) {
			throw NetsuiteErrorFactory.createException("replicate", "You must provide a positive number for the repeat count.", new Object[0]);
		}
		
		// A count below one returns null, while a non-integer count throws; e.g. (ab, 3) appends
		// ab three times, giving ababab.
		if (count < 1)
			return null;
		else {
			StringBuffer desired = new StringBuffer();
			while (count > 0) {
				desired.append(args[0]);
				count--;
			}
			return desired.toString();
		}
	}
}
