/*
 * A string formatter that tests whether the attribute value begins with a given substring. It
 * returns a caller-supplied result when it does and another when it does not. getInfo describes
 * its parameters and defaults as markup.
 */
package ZaldaRia;

public class StartsWithFormatter extends AbstractFunction implements Function {
  public String getInfo() {
    return "<rsb:info title='[rss:attr | startswith(substring[, iftrue][, iffalse])]' " +
      "desc='Returns true (or iftrue) if the attribute values starts with the specified parameter, false (or iffalse) otherwise.'>" +
      "<ns prefix=String         name=http://www.formatters.example/formatters/string />" +
      "<input name='substring' desc='The string expected at the begining.' required='true' />" +
      "<input name='iftrue' desc='The optional value returned if the attribute value starts with the parameter value.' " +
      "default= 'true' />" +
      "<input name='iffalse' desc='The optional value returned if the attribute value does not start with the parameter value.' " +
      "default= 'false' />" +
      "<output desc='The string true/false or iftrue/iffalse as described.'/>" +
      "</rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] params) 
    throws ConnectorException 
  { if (params.length < 1) {
      throw new ConnectorException(StringUtils.nameOf(this), "You must set one parameter.");
    }
    // If the optional results are left out, the defaults "true" and "false" are used. For example,
    // "abc" with params {"ab"} gives "true", and with params {"x", "yes", "no"} it gives "no".
    String ifTrue = params == null || params.length <= 1 ? "true" : params[1];
    String ifFalse = params == null || params.length <= 2 ? "false" : params[2];
    // The comparison is case-sensitive. An empty substring matches any value.
    return value.startsWith(params[0]) ? ifTrue : ifFalse;
  }
}
