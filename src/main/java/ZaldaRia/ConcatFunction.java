/*
 * Function that joins its string arguments into one string; getInfo returns markup describing its
 * name, arguments and output.
 */
package ZaldaRia;

public class ConcatFunction extends FunctionBase
  implements Function
{
  public String getInfo()
  {
    return "<rsb:info title='CONCAT(string_value1, string_value2 [, string_valueN])' desc='Returns the string that is the concatenation of two or more string values.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='string_value1' desc='The first string to be concatenated.' req=true/><input name='string_value2' desc='The second string to be concatenated.' req=true/><input name='*' desc='The optional additional strings to be concatenated.' /><output desc='The concatenated string.' /></rsb:info>";
  }

  @Override
  public String evaluate(String[] params)
    throws ConnectorException
  {
    // Joined with no separator, so ab and c give abc.
    return StringUtils.join("", params);
  }
}
