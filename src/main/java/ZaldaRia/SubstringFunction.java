package ZaldaRia;

/**
* String substring formatter
*/
public class SubstringFunction extends AbstractFunction implements Function {
  public SubstringFunction() {
  }

  public String getInfo(){
    return "<rsb:info title='[rss:attr | substring(integer_index[, integer_length])]' desc='Returns a substring of the " +
           "attribute value; starts at the index specified by the parameter.'>" +
           "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
           "<input name='index' desc='The zero-based index at which the substring starts.' required='true' />" +
           "<input name='length' desc='The optional length of characters from the start index. A substring to the end of the string is returned if length is not specified.'/>" +
           "<output desc='The substring.'/>" +
           "</rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] parameters) throws ConnectorException {
    if (parameters.length < 1)
      throw new ConnectorException(StringUtils.shortName(this), "You must set one parameter.");

    // A non-integer index becomes 0. A length of -1, the default, means to the end.
    int index = StringUtils.toInt(parameters[0], 0);
    int length = -1;
    if (parameters.length > 1)
      length = StringUtils.toInt(parameters[1], -1);

    // A negative index or one past the end returns value unchanged; length is clipped to the end.
    // E.g. "hello" with 1,3 gives "ell"; 1,10 gives "ello"; 9 gives "hello".
    if (index > -1 && value.length() > index) {
      if (length < 0)
        value = value.substring(index);
      else
        value = value.substring(index, Math.min(value.length(), index + length));
    }

    return value;
  }
}
