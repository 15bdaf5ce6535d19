/*
 * Implements an isupper formatter that picks between two caller-supplied results. evaluate decides
 * on the value's letters and case, and getInfo supplies the formatter's description markup.
 */
package ZaldaRia;

/**
 * Returns true (or ifupper) if all letters in the attribute value are uppercase and there is at least
 * one character that is a letter, false (or ifnotupper) otherwise.
 */
public class UpperCaseFormatter extends AbstractFunction implements Function {
        
  /**
   * Returns fixed markup naming the inputs and their defaults; evaluate does not read it.
   */
  public String getInfo() {
    return "<rsb:info title='[rss:attr | isupper([ifupper][, ifnotupper])]' desc='Returns true (or ifupper) if all letters in the attribute value are uppercase and there is at least one character that is a letter, false (or ifnotupper) otherwise.'><ns prefix=String         name=http://www.examplesoft.example/formatters/string /><input name='ifupper' desc='The optional value returned if the attribute value is uppercase.' default= 'true' /><input name='ifnotupper' desc='The optional value returned if the attribute value is not uppercase.' default= 'false' /><output desc='The string true/false or ifupper/ifnotupper as described.'/></rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] inputs) throws ConnectorException {
    String ifupper = "true";
    String ifnotupper = "false";
    
    // Missing inputs keep the defaults, so a single input overrides only the uppercase result.
    if (inputs != null && inputs.length > 0) {
      ifupper = inputs[0];
    }
    
    if (inputs != null && inputs.length > 1) {
      ifnotupper = inputs[1];
    }
        
    // A null or empty value counts as not uppercase.
    if (StringUtils.isNullOrEmpty(value)) {
      return ifnotupper;
    }
      
    boolean letter = false;
    for (int i=0;i<value.length(); i++) {
      // Any lowercase character ends the scan at once. Digits and punctuation are neither
      // lowercase nor letters, so "A1" gives ifupper and "12" gives ifnotupper.
      if(Character.isLowerCase(value.charAt(i))) {
        return ifnotupper;
      }
      letter |= Character.isLetter(value.charAt(i));
    }
      
    return letter ? ifupper : ifnotupper;
  }
    
}
