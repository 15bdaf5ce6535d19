/*
 * Script formatter that tests whether an input string holds only digits, returning caller-supplied
 * pass or fail values in place of true and false.
 */
package ZaldaRia;

public class IsDigitsFunction extends AbstractFunction implements Function {
	
	public String getInfo() {
		return 	"<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([ifnum][, ifnotnum])]' " +
				"desc='Returns true (or ifnum) if all characters in the attribute value are digits and there is at least one character, false (or ifnotnum) otherwise.'>" +
				"<ns prefix=String         name=http://www.scriptlib.example/formatters/string />" +
				"<input name='ifnum' desc='The optional value returned if the attribute value is numeric.' default= 'true' />" +
				"<input name='ifnotnum' desc='The optional value returned if the attribute value is not numeric.' default= 'false' />" +
				"<output desc='The string true/false or ifnum/ifnotnum as described.'/>" +
				"</rsb:info>";
	}
	
	@Override
	public String evaluate(String input, String[] parameters) throws ConnectorException
	{
		// The first parameter replaces "true" and the second replaces "false"; parameters that are
		// not given keep the defaults.
		String pass = parameters != null && parameters.length > 0 ? parameters[0] : "true";
		String fail = parameters != null && parameters.length > 1 ? parameters[1] : "false";
		
		// Null or empty input counts as not numeric.
		if(StringUtils.isEmpty(input)) return fail;
		
		for(int i=0;i<input.length();i++)
		{
			// Stops at the first non-digit, so "12a" returns the fail value; signs and decimal
			// points also fail, as in "-5" or "1.5".
			if(!Character.isDigit(input.charAt(i))) return fail;
		}
		
		return pass;
	}
}
