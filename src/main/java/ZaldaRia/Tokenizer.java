/*
 * Splits a string on a delimiter string one token at a time; rest returns everything after the end
 * of the last token.
 */
package ZaldaRia;

class Tokenizer
{
  private String text;
  private String delimiter;
  private int tokenStart;
  private int tokenEnd = -1;

  Tokenizer(String text, String delimiter)
  {
    this.text = (text != null ? text : "");
    this.delimiter = (delimiter != null ? delimiter : "");
  }

  String nextToken()
  {
    // For "a,,b" with ",", successive calls return "a", "", "b", then "", so an empty token looks
    // the same as reaching the end of the text.
    tokenStart = (tokenEnd + 1);

    if (tokenStart < text.length())
    {
      tokenEnd = text.indexOf(delimiter, tokenStart);

      if (tokenEnd == -1)
      {
        tokenEnd = text.length();
      }

      return text.substring(tokenStart, tokenEnd);
    }
    else
    {
      return "";
    }
  }

  String rest()
  {
    if ((tokenEnd + 1) < text.length())
    {
      return text.substring(tokenEnd + 1);
    }
    else
    {
      return "";
    }
  }
}
