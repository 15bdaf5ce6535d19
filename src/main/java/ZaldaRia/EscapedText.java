/*
 * Holds a text value and converts it between plain and backslash-escaped forms.
 */
package ZaldaRia;

class EscapedText
{
  public String originalText;
  public String text;

  public String unescape()
  {
    // Null or empty text gives null. A backslash escapes a following backslash, quote or n
    // (newline); before any other character it is dropped, as is a trailing one. For example
    // a\"b"c gives a"bc, and \t gives t.
    if (StringUtils.isNullOrEmpty(this.text)) return null;

    StringBuffer sb = new StringBuffer(this.text.length());
    boolean isbackslash = false;
    for (int i = 0; i < this.text.length(); ++i) {
      char c = this.text.charAt(i);
      switch (c) {
      case '\\':
        if (isbackslash) {
          sb.append(c);
          isbackslash = false;
        }
        else
        {
          isbackslash = true;
        }

        break;
      case '"':
        // unescaped quotes are dropped
        if (isbackslash) {
          sb.append(c);
          isbackslash = false;
        }
        break;
      case 'n':
        if (isbackslash) {
          sb.append('\n');
          isbackslash = false;
        }
        else {
          sb.append(c);
        }
        break;
      default:
        if (isbackslash) {
          isbackslash = false;
        }
        sb.append(c);
      }

    }

    return sb.toString();
  }

  public String escape()
  {
    // Null gives an empty result. Backslashes and quotes get a backslash, and text containing a
    // comma is wrapped in quotes, so a,b becomes "a,b".
    String result = StringUtils.nullToEmpty(this.text);
    result = result.replace("\\", "\\\\").replace("\"", "\\\"");
    if (result.indexOf(',') > -1) {
      result = "\"" + result + "\"";
    }

    return result;
  }
}
