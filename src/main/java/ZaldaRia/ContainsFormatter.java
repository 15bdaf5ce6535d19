/*
 * Formatter function that tests whether the attribute value contains a search string and returns
 * one of two configurable results. getInfo supplies the descriptive markup for the function, and
 * evaluate does the test as a plain substring match.
 */
package ZaldaRia;

public class ContainsFormatter
    extends AbstractFunction
    implements Function {
  /**
   * The title is built from the runtime name returned by StringUtils.getName, so it follows
   * whatever name that call reports.
   */
  public String getInfo() {
    return "<rsb:info title='[rss:attr | " +
        StringUtils.getName(this) +
        "(value[, ifcontains][, ifnotcontains])]' desc='Returns true (or ifcontains) if the attribute value contains the parameter value, false (or ifnotcontains) otherwise.'>" +
        "<ns prefix=String         name=http://www.formatter-vendor.example/formatters/string />" +
        "<input name='value' desc='The string to find from the attribute value.' required='true' />" +
        "<input name='ifcontains'    desc='The optional value returned if the attribute value contain the parameter value.' default='true'  />" +
        "<input name='ifnotcontains' desc='The optional value returned if the attribute value does not contains the parameter value.' default='false' />" +
        "<output desc='The string true/false or ifcontains/ifnotcontains as described.'/>" +
        "</rsb:info>";
  }

  @Override
  public String evaluate(String input, String[] parms) throws ConnectorException {
    String ifcontains, ifnotcontains;
    // parms[0] is the search string; parms[1] and parms[2] optionally replace the default "true"
    // and "false" results, and any further parameters are ignored.
    if (parms.length < 1) {
      throw new ConnectorException(StringUtils.getName(this), "You must set at least one parameter.");
    }
    ifcontains = "true";
    ifnotcontains = "false";
    if (parms.length > 1) {
      ifcontains = parms[1];
    }
    if (parms.length > 2) {
      ifnotcontains = parms[2];
    }
    // Case-sensitive indexOf match: input "abc" with parms ["b", "yes"] returns "yes", and with
    // ["z", "yes"] returns "false".
    int hit = input.indexOf(parms[0]);
    return (hit >= 0) ? ifcontains : ifnotcontains;
  }
}
