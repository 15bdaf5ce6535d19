package ZaldaRia;

/**
 * String formatter endswith(substring[, iftrue][, iffalse]), the sibling of startswith.
 */
public class EndsWithFormatter extends AbstractFunction
{
    public String getInfo()
    {
        return "<rsb:info title='[rss:attr | endswith(substring[, iftrue][, iffalse])]' desc='Returns true (or iftrue) if the attribute value ends with the specified parameter, false (or iffalse) otherwise.'>" +
               "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
               "<input name='substring' desc='The string expected at the end.' required='true' />" +
               "<output desc='The string true/false or iftrue/iffalse as described.'/>" +
               "</rsb:info>";
    }

    @Override
    public String evaluate(String value, String[] params) throws ConnectorException
    {
        // The substring is required. iftrue and iffalse are optional.
        if (params == null || params.length < 1)
            throw new ConnectorException(StringUtils.nameOf(this), "You must set one parameter.");
        String ifTrue = params.length > 1 ? params[1] : "true";
        String ifFalse = params.length > 2 ? params[2] : "false";
        // A null value always yields ifFalse. An empty substring matches every non-null value.
        return value != null && value.endsWith(params[0]) ? ifTrue : ifFalse;
    }
}
