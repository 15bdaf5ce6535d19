/*
 * Attribute formatter that returns the input value converted to upper case and ignores any
 * parameters; getInfo returns the markup that documents it.
 */
package ZaldaRia;

public class UpperCaseFunction extends AbstractFunction implements Function
{
     public String getInfo()
     {
          return "<rsb:info title='[rss:attr | toupper()]' desc='Returns the string represented by the attribute value with all characters converted to uppercase.'>"       +
                         "<ns prefix=String         name=http://www.vendor.example/formatters/string />"            +
                         "<output desc='An uppercase version of the attribute value.'/>"      +
                         "</rsb:info>";
     }

     @Override
     public String evaluate(String value, String[] parameters) throws ConnectorException
     {
          // Uses the default locale's rules, so "abc" becomes "ABC".
          return value.toUpperCase();
     }
}
