/*
 * Escapes square brackets in an XPath string. A doubled "[[" or "]]" is one literal bracket at the
 * outer level, for example "a[[b]]" becomes "a[b]". It stays doubled when nested, and a single
 * bracket gets a backslash, so "a[b" becomes "a\[b".
 */
package ZaldaRia;

class BracketEscaper {
  static String escapeBrackets(String xpath) {
    int i, l = 0;
    String xp = "";
    for( i = 1; i < xpath.length(); i++ ) {
      char c1 = xpath.charAt(i-1);
      char c2 = xpath.charAt(i);
      if( c1 == '[' ) {
        if( c2 == '[' ) {
          xp += '[';
          if( l++ != 0 ) {
            xp += '[';
          }
          i++;
        } else {
          xp += '\\';
          xp += '[';
        }
      } else if( c1 == ']' ) {
        if( c2 == ']' ) {
          xp += ']';
          if( l-- != 1 ) {
            xp += ']';
          }
          i++;
        } else {
          xp += '\\';
          xp += ']';
        }
      } else {
        xp += c1;
      }
    }
    // The last character is still unhandled only when the final step was not a doubled pair. A
    // one-character input also takes this path.
    if( i == xpath.length() ) {
      char last = xpath.charAt(xpath.length() - 1);
      xp += ( last == '[' || last == ']' ) ? "\\" + last : "" + last;
    }
    return xp;
  }
}
