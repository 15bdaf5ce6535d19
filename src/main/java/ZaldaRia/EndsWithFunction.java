/*
 * Provides ENDSWITH: evaluate takes exactly two packed arguments and hands the expression to one
 * shared EndsWithFormatter, together with the suffix and "1" and "0", the match and mismatch
 * results that getInfo documents.
 */
package ZaldaRia;

public class EndsWithFunction extends FunctionBase implements Function {
	private static final EndsWithFormatter endsWithChecker = new EndsWithFormatter();

	public String getInfo() {
		return "<rsb:info title='ENDSWITH(character_expression, character_suffix)' desc='Returns 1 if character_expression ends with character_suffix; otherwise, 0.'><ns prefix=SqlString         name=http://www.rssbus.com/formatters/string /><input name='character_expression' desc='The character expression.' req='true'/><input name='character_suffix' desc='The character suffix to search for.' req='true'/><output desc='Returns 1 if character_expression ends with character_suffix; otherwise, 0.' xs:type='int'/></rsb:info>";
	}

	@Override
	public String evaluate(String[] packedArguments)
			throws ConnectorException {
		// Any other count, zero included, throws the exception NetsuiteErrorFactory builds, named
		// after this class.
		if (packedArguments.length != 2) {
			throw NetsuiteErrorFactory
					.createException(StringUtils
							.nameOf(this),
							"Two parameters are required.", new Object[0]);
		}
		return endsWithChecker.evaluate(packedArguments[0], new String[] {
				packedArguments[1], "1", "0" });
	}
}
