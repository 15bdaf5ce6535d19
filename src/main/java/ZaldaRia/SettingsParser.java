/*
 * Splits a connection string into Setting objects, one call at a time. next resumes at pos,
 * returns a single pair and leaves pos past the semicolon that ends it, with quoted values able to
 * hold semicolons.
 */
package ZaldaRia;

/** Reads a connection string "name=value;name2='a;b';name3=\"x\"\"y\"" one setting at a time. */
class SettingsParser
{
  private String text;
  private int pos = 0;

  SettingsParser(String text)
  {
    this.text = text == null ? "" : text;
  }

  // The next setting, or null at the end of the text.
  Setting next()
  {
    while (this.pos < this.text.length()) {
      int eq = this.text.indexOf('=', this.pos);
      int semi = this.text.indexOf(';', this.pos);
      // No '=' before the next ';' means a bare name: "flag;a=1" first yields flag with a null
      // value, and empty segments such as ";;" are skipped.
      if (eq < 0 || (semi > -1 && semi < eq)) {
        // a segment without '=' is a name with no value
        int end = semi < 0 ? this.text.length() : semi;
        String name = this.text.substring(this.pos, end).trim();
        this.pos = end + 1;
        if (name.length() > 0) return new Setting(name, null);
        continue;
      }
      String name = this.text.substring(this.pos, eq).trim();
      this.pos = eq + 1;
      while (this.pos < this.text.length() && this.text.charAt(this.pos) == ' ') this.pos++;
      String value;
      // At the end of the text c is ';', so "a=" takes the unquoted path and yields an empty
      // value.
      char c = this.pos < this.text.length() ? this.text.charAt(this.pos) : ';';
      if (c == '"' || c == '\'') {
        StringBuilder sb = new StringBuilder();
        this.pos++;
        while (this.pos < this.text.length()) {
          char d = this.text.charAt(this.pos++);
          if (d == c) {
            // 'it''s' reads as it's; a quote with no closing match takes the rest of the text.
            if (this.pos < this.text.length() && this.text.charAt(this.pos) == c) { // doubled quote
              sb.append(d);
              this.pos++;
              continue;
            }
            break;
          }
          sb.append(d);
        }
        value = sb.toString();
        // Text between the closing quote and the next ';' is dropped, so a='x' y;b=1 gives x.
        int end = this.text.indexOf(';', this.pos);
        this.pos = end < 0 ? this.text.length() : end + 1;
      } else {
        int end = this.text.indexOf(';', this.pos);
        end = end < 0 ? this.text.length() : end;
        value = this.text.substring(this.pos, end).trim();
        this.pos = end + 1;
      }
      // An empty name, as in "=5", discards the pair, and the loop reads on.
      if (name.length() > 0) return new Setting(name, value);
    }
    return null;
  }
}
