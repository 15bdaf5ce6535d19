/*
 * Implements CHAR, which turns one decimal integer argument into the character with that code. Any
 * argument count other than one throws. A null argument returns the string "\0", and text that is
 * not a number or falls outside 0 to 255 returns null.
 */
package ZaldaRia;

public class CharFunction extends FunctionBase implements Function {

    public String getInfo() {
        return "<rsb:info title='CHAR(integer_expression)' desc='Converts the integer ASCII code to the corresponding character.'><ns prefix=SqlString         name=http://www.rssbus.com/formatters/string /><input name='integer_expression' desc='The integer from 0 through 255.' req=true /><output desc='The character corresponding to the specified ASCII code. A value of null is returned if the integer is not in the range from 0 to 255.'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws ConnectorException {
        if (args.length != 1) {
            throw new ConnectorException("CHAR", NetsuiteErrorFactory.format("You must set one parameter."));
        }

        if (args[0] == null) {
            return "\0";
        } else {
            // The -1 start value means a parse failure falls into the out-of-range branch and
            // returns null.
            int chNum = -1;
            try {
                chNum = Integer.parseInt(args[0]);
            } catch (Exception ex) {
                // Ignore, this will be handled below.
            }

            if (chNum < 0 || chNum > 255) {
                return null;
            } else {
                // For example, "65" becomes "A". Codes 128 to 255 map to the chars with those same
                // values.
                return ((char)chNum) + "";
            }
        }
    }
}
