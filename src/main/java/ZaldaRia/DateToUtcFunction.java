/*
 * Template function that parses an attribute value as a date and returns it converted and
 * formatted, taking an optional output format and an optional input format as its two parameters.
 */
package ZaldaRia;

public class DateToUtcFunction
  extends AbstractFunction
  implements Function
{
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | toutc([outputformat][, inputformat])]' desc='Returns the date specified by the attribute value converted to UTC and formatted as specified by the outputformat parameter if one was provided.'><ns prefix='Date'           name=http://www.rssbus.com/formatters/date /><input name='outputformat' desc='The optional format specifier. Valid specifiers include d (short date pattern), D (long date pattern), f (long date/short time pattern), F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern), t (short time pattern), T (long time pattern), and file (Windows file time), MM/dd/yy, etc.' default=' ' /><output desc='The date converted to UTC and formatted as specified.'/></rsb:info>";
  }
  
  @Override
  public String evaluate(String value, String[] parameters)
    throws ConnectorException
  {
    try
    {
      String output = null;
      String input = null;
      if (parameters != null)
      {
        if (parameters.length > 0) {
          output = parameters[0];
        }
        if (parameters.length > 1) {
          input = parameters[1];
        }
        // When no output format is given the input format is reused for output, so the parameters
        // "" and "MM/dd/yy" both parse and format with MM/dd/yy.
        if (StringUtils.isEmpty(output)) {
          output = input;
        }
      }
      // The current date is passed along with the value; input stays null when fewer than two
      // parameters are given.
      DateValue date = DateValue.converter(value, DateValue.current(), input);
      return date.convert(output, true);
    }
    catch (Exception e)
    {
      // Any failure, including a parse error, is rethrown as a ConnectorException carrying this
      // function's name and the original message.
      throw new ConnectorException(StringUtils.nameOf(this), StringUtils.messageOf(e));
    }
  }
}
