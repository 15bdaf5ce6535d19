/*
 * Evaluates the SQL PATINDEX function with a limited pattern syntax. A leading and/or trailing %
 * chooses the anchoring, _ matches any one character, and regex metacharacters are escaped. The
 * result is the 1-based start of the first match, 0 if there is none, or null for a null or empty
 * pattern or a null expression.
 */
package ZaldaRia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatIndexFunction extends FunctionBase implements Function {

    public String getInfo() {
        return
                "<rsb:info title='PATINDEX(pattern, expression)' desc='Returns the starting position of the first occurrence of the pattern in the expression. Returns 0 if the pattern is not found.'>" +
                        "<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />" +
                        "<input name='pattern' desc='The character expression that contains the sequence to be found. The wild-card character % can be used only at the start or end of the expression.' req='true'/>" +
                        "<input name='expression' desc='The expression, typically a column, to search for the pattern.' req='true'/>" +
                        "<output desc='The starting position of the first occurrence of the pattern in the expression.' xs:type='int'/>" +
                        "</rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws ConnectorException {
        if (args.length != 2)
            throw NetsuiteErrorFactory.createException("PATINDEX", "Two parameters are required.", new Object[0]);
        if (args[0] == null || args[0].length() <= 0 || args[1] == null) {
            return null;
        }

        // A leading or trailing % is turned into a regex anchor on the opposite side;
        // a pattern without any % never matches.
        boolean pStart = false, pEnd = false;
        String patternStr = args[0];

        if (patternStr.startsWith("%"))
            pStart = true;

        if (patternStr.endsWith("%"))
            pEnd = true;

        String nPattern;
        // With % at both ends, the middle is searched unanchored. Math.max keeps the bounds valid
        // for a lone "%", which leaves an empty regex that matches at index 0, so PATINDEX('%',
        // 'abc') returns 1.
        if (pStart && pEnd) {
            nPattern = patternStr.substring(1, Math.max(1, patternStr.length() - 1));
        } else if (pStart && !pEnd)
            nPattern = patternStr.substring(1) + '$';
        else if (!pStart && pEnd)
            nPattern = '^' + patternStr.substring(0, patternStr.length() - 1);
        else
            return "0";

        StringBuffer ptrn = new StringBuffer();

        // The ^ or $ added above is not in the escape set, so it stays a regex anchor. For
        // example, pattern "ab_%" becomes ^ab. and returns 1 on "abx9".
        for (int n = 0; n < nPattern.length(); n++) {
            char cc = nPattern.charAt(n);
            if (cc == '_') {
                ptrn.append(".");
            } else if ("\\.[]{}()*+?|".indexOf(cc) >= 0)
                ptrn.append('\\').append(cc);
            else
                ptrn.append(cc);

        }

        Pattern pattern = Pattern.compile(ptrn.toString());
        Matcher matcher = pattern.matcher(args[1]);

        // For example, "%lo%" on "hello" compiles "lo", which is found at index 3, so the result
        // is "4".
        if (matcher.find()) {
            int index = matcher.start();
            return (index + 1) + "";
        }

        return "0";
    }
}
