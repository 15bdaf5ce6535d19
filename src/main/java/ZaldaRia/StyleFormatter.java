/*
 * Wraps a string in an HTML span whose style attribute comes from the single parameter, escaping
 * that parameter for use inside a double-quoted attribute.
 */
package ZaldaRia;

public class StyleFormatter extends AbstractFunction implements Function
{
    public String getInfo()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info ");
        sb.append("title='[rss:attr | ").append(StringUtils.nameOf(this)).append("(style)]' ");
        sb.append("desc='Adds style to the string represented by the attribute value.'>");
        sb.append("<ns prefix=HTML             name=http://www.vendor.example/formatters/html />");
        sb.append("<input  name='style' desc='The style to apply to the string represented by the attribute value.' required='true' />");
        sb.append("<output desc='The string after the style was added.' />");
        sb.append("</rsb:info>");
        return sb.toString();
    }
        
    /**
     * Throws SqlException when no parameter is given and ignores any extra ones; a style of
     * color:"red" yields <span style="color:&quot;red&quot;">input</span>.
     */
    @Override
    public String evaluate(String input, String param[]) throws ConnectorException
    {    
      if (param.length < 1)
        throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
      return "<span style=\"" + encodeAttribute(param[0]) + "\">" + input + "</span>";    
    }

    /**
     * Replaces &, <, >, " and ' with entity references and keeps every other character; null gives
     * an empty string.
     */
    private static String encodeAttribute(String value)
    {
      if (value == null) return "";
      StringBuilder sb = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++)
      {
        char c = value.charAt(i);
        switch (c)
        {
          case '&': sb.append("&amp;"); break;
          case '<': sb.append("&lt;"); break;
          case '>': sb.append("&gt;"); break;
          case '"': sb.append("&quot;"); break;
          case '\'': sb.append("&#39;"); break;
          default: sb.append(c);
        }
      }
      return sb.toString();
    }
}
