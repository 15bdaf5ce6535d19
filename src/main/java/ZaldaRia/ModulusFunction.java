package ZaldaRia;

public class ModulusFunction extends AbstractFunction implements Function
{
 /**
  * <!--c-->
  *
  * Used to return a rsb:info element describing how to run this function.
  *
  * <br>
  * @returns the rsb:info describing how to run this function
  */
  public String getInfo()
  {
    StringBuilder desc = new StringBuilder();
    desc.append("<rsb:info title='[rss:attr | ");
    desc.append(StringUtils.getName(this));
    desc.append("(value)]' desc='Returns the modulus of the numeric ");
    desc.append("attribute value divided by the specified parameter value.'>");

    desc.append("<ns prefix=Math             name=http://www.vendor.example/formatters/math />");

    desc.append("<input name='value' desc='The number to divide the attribute value by.' required='true' />");

    desc.append("<output desc='The modulus of the attribute value divided by the specified parameter.'/>");

    desc.append("</rsb:info>");
    return desc.toString();
  }

  /**
   * <!--f-->
   *
   * Evaluates this function with the given value and parameters.
   *
   * <br>
   *
   * @param value The value of the <code>This</code> attribute.
   * @param params The parameters passed to the function.
   *
   * @returns the output as a <code>string</code>.
   *
   * @throws ConnectorException when no parameter is given
   */
  @Override
  public String evaluate(String value,String[] params) throws ConnectorException
  {
    if (params.length < 1)
    {
      // At least one parameter is required; any extra parameters are ignored.
      throw new ConnectorException(StringUtils.getName(this), "You must set one parameter.");
    }

    // An unparsable value counts as 0 and an unparsable divisor as 1. Example: "17" with parameter
    // "5" gives 2, and "-7" with "3" gives -1, keeping the dividend's sign.
    return StringUtils.formatNumber(StringUtils.toDouble(value, 0.0) % StringUtils.toDouble(params[0], 1.0));
  }
 }
