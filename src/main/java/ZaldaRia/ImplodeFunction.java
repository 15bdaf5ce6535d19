/*
 * Formatter function that joins all values of an attribute into one string, while getInfo returns
 * the markup that describes its one optional separator input and its output.
 */
package ZaldaRia;

public class ImplodeFunction
 implements ValuesFunction
{
    public String getInfo()
    {
        return "<rsb:info title='[rss:attr | " +
                StringUtils.getName(this) +
                "([separator])]' desc='Implodes multiple values to a string separated by a separator.'>" +
                "<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
                "<input name='separator' desc='The optional separator.' default=' ' />" +
                "<output desc='All the values of the attribute concatenated using the separator.'/>" +
                "</rsb:info>";
    }

    /**
     * The separator defaults to one space and becomes settings[0] when settings is non-empty; a
     * null value array fails, an empty one yields "". Example: {"a","b","c"} with settings {","}
     * gives "a,b,c".
     */
    public String evaluate(String value[], String settings[])
            throws ConnectorException
    {
        String separator = " ";
        String rtn = "";
        int i = 0;
        int l = 0;
        if(value == null)
            throw new ConnectorException(StringUtils.getName(this),
                    "The attribute must exist for it to be exploded.");
        if(settings != null && settings.length > 0)
            separator = settings[0];
        for(l = value.length; i < l; i++)
        {
            // The separator goes before every element but the first, so there is never a trailing
            // separator; plain concatenation turns a null element into "null".
            if(i != 0)
                rtn = rtn + separator;
            rtn = rtn + value[i];
        }

        return rtn;
    }
}
