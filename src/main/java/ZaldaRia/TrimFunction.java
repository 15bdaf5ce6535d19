/*
 * Formatter that returns the attribute value with trailing white space removed and ignores any
 * arguments.
 */
package ZaldaRia;

public class TrimFunction extends AbstractFunction implements Function {
    public String getInfo() {
        // The title is built from functionName(this), so it follows whatever name that lookup
        // gives this class.
        return "<rsb:info title='[rss:attr | " + StringUtils.functionName(this) +"()]' desc='Trims trailing white space from an attribute.'><ns prefix=String         name=http://www.rssbus.com/formatters/string /><output desc='The trimmed string.'/></rsb:info>";
    }

    @Override
    public String evaluate(String str, String[] args) throws ConnectorException {
        return StringUtils.trimEnd(str);
    }
}
