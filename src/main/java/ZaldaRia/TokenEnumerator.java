/*
 * Splits a string into tokens at any of a set of delimiter characters, in the manner of
 * StringTokenizer, and exposes them as an Enumeration. hasMoreTokens skips delimiters and caches
 * the start of the next token, which readToken then reuses instead of skipping again. When
 * returnDelimiters is set, each delimiter comes back as a one-character token.
 */
package ZaldaRia;

import java.util.Enumeration;

class TokenEnumerator
  implements Enumeration
{
  private int currentPosition;
  private int nextPosition;
  private int stringLength;
  private String source;
  private String delimiters;
  private boolean returnDelimiters;
  private boolean peeked;
  private boolean delimitersEnabled = true;

  /**
   * Highest delimiter character: any character above it is known not to be a delimiter without
   * searching the delimiter string.
   */
  private char maxDelimiter;

  TokenEnumerator()
  {
    reset();
  }

  public void reset()
  {
    this.source = "";
    this.currentPosition = 0;
    this.nextPosition = -1;
    this.peeked = false;
    this.stringLength = 0;
    this.delimiters = " \t\n\r\f";
    this.returnDelimiters = false;
    this.delimitersEnabled = true;
  }

  public String nextToken()
  {
    return readToken();
  }

  private void computeMaxDelimiter()
  {
    if (this.delimiters == null) {
      this.maxDelimiter = 0;
      return;
    }

    char m = 0;
    for (int i = 0; i < this.delimiters.length(); ++i) {
      char c = this.delimiters.charAt(i);
      if (m < c)
        m = c;
    }
    this.maxDelimiter = m;
  }

  TokenEnumerator(String str, String delim, boolean returnDelims)
  {
    this.currentPosition = 0;
    this.nextPosition = -1;
    this.peeked = false;
    this.delimitersEnabled = true;
    this.source = str;
    // str must not be null, because its length is taken here.
    this.stringLength = str.length();
    this.delimiters = delim;
    this.returnDelimiters = returnDelims;
    computeMaxDelimiter();
  }

  private int skipDelimiters(int startPos)
  {
    if (this.delimiters == null) {
      this.delimiters = "";
    }

    int position = startPos;
    if (!this.delimitersEnabled)
    {
      return position;
    }

    // With returnDelimiters nothing is skipped, since delimiters are tokens themselves.
    while ((!this.returnDelimiters) && (position < this.stringLength)) {
      char c = this.source.charAt(position);
      if ((c > this.maxDelimiter) || (this.delimiters.indexOf(c) < 0))
        break;
      ++position;
    }
    return position;
  }

  private int scanToken(int startPos)
  {
    int position = startPos;
    while (position < this.stringLength) {
      char c = this.source.charAt(position);
      if ((c <= this.maxDelimiter) && (this.delimiters.indexOf(c) >= 0)) break;
      ++position;
    }

    // An empty scan means the token starts on a delimiter, and that single character becomes the
    // token. For a,,b with delimiter ',' this yields a, ',', ',', b; without returnDelimiters it
    // yields a and b.
    if ((this.returnDelimiters) && (startPos == position)) {
      char c = this.source.charAt(position);
      if ((c <= this.maxDelimiter) && (this.delimiters.indexOf(c) >= 0))
        ++position;
    }
    return position;
  }

  public boolean hasMoreTokens()
  {
    this.nextPosition = skipDelimiters(this.currentPosition);
    return this.nextPosition < this.stringLength;
  }

  public String readToken()
  {
    this.currentPosition = ((this.nextPosition >= 0) && (!this.peeked)) ? this.nextPosition : skipDelimiters(this.currentPosition);

    this.peeked = false;
    this.nextPosition = -1;

    // Past the end an empty string is returned instead of an exception.
    if (this.currentPosition >= this.stringLength) {
      return "";
    }
    int start = this.currentPosition;
    this.currentPosition = scanToken(this.currentPosition);

    // With delimiters disabled the position moves one past the token end, and that character is
    // left out of the result.
    if (!this.delimitersEnabled) {
      ++this.currentPosition;
      return this.source.substring(start, this.currentPosition - 1);
    }
    return this.source.substring(start, this.currentPosition);
  }

  public boolean hasMoreElements()
  {
    return hasMoreTokens();
  }

  public Object nextElement()
  {
    return readToken();
  }
}
