package ZaldaRia;

/**
* Provides the ceiling of a numeric type.
*/
public class CeilingFunction extends AbstractFunction implements Function {
  public CeilingFunction() {
  }

  public String getInfo(){
    return new StringBuilder().
    append("<rsb:info title='[rss:attr | ").append(StringUtils.shortName(this)).
    append("()]' desc='Returns the smallest integer greater than or equal to a numeric attribute value.'>").
    append("<ns prefix=Math             name=http://www.vendor.example/formatters/math />").
    append("<output desc='The smallest integer greater than or equal to the specified attribute value.'/>").
    append("</rsb:info>").toString();
  }

  /**
   * params are ignored, and a non-numeric value counts as 0.0. E.g. "2.1" ceils to 3.0 and "-2.1"
   * to -2.0 before formatting.
   */
  @Override
  public String evaluate(String value,String [] params) throws ConnectorException {
    return StringUtils.formatDouble(
    Math.ceil(StringUtils.toDouble(value,0.0d))
    );
  }
}
