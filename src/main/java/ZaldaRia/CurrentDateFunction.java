/*
 * Returns the current date-time as text, formatted by an optional specifier that defaults to "G".
 * getInfo supplies the function's signature metadata, and evaluate produces the value.
 */
package ZaldaRia;

/**
 * <summary> CurrentDateFunction is a function that returns the current time stamp. </summary>
 */
public class CurrentDateFunction extends FunctionBase implements Function {
	public String getInfo() {
		return "<rsb:info title='CURRENT_DATE([outputformat])' desc='Returns the current datetime value.'>" +
			"<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />" +
			"<input name='outputformat' desc='The optional format specifier. Valid specifiers: d (short date pattern), D (long date pattern), f (long date/short time pattern), F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern), t (short time pattern), T (long time pattern), file (Windows file time), MM/dd/yy, etc.' />" +
			"<output desc='Returns the current system time stamp.' xs:type='datetime'/>" +
			"</rsb:info>";
	}

	@Override
	public String evaluate(String[] args) throws ConnectorException {
		// More than one argument is rejected with an error; zero or one arguments are accepted.
		if (args.length > 1) {
			throw NetsuiteErrorFactory.createException("current_date", "You must set one parameter.", new Object[0]);
		}

		// An empty argument array keeps this default, so CURRENT_DATE() uses the "G" pattern.
		String formatSpec = "G";

		if (args != null && args.length > 0) {
			formatSpec = args[0];
		}

		// evaluate does not validate the specifier; it passes it straight to format.
		return DateValue.now().format(formatSpec);
	}
}
