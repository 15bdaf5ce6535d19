/*
 * Sets how SQL text is written back. quote wraps each dotted part of a name in the open and close
 * strings, and the three flags tell writers whether TOP, LIMIT and OFFSET may be used. DEFAULT
 * uses square brackets and allows LIMIT and OFFSET but not TOP.
 */
package ZaldaRia;

/** How SQL text is written back: identifier quoting and the row-limit syntax. */
public class SqlDialect
{
  public static final SqlDialect DEFAULT = new SqlDialect("[", "]", false, true, true);

  private String open;
  private String close;
  private boolean top;
  private boolean limit;
  private boolean offset;

  public SqlDialect(String open, String close, boolean top, boolean limit, boolean offset)
  {
    this.open = open;
    this.close = close;
    this.top = top;
    this.limit = limit;
    this.offset = offset;
  }

  // Quotes each dotted part of a name; a '*' part stays bare.
  public String quote(String name)
  {
    if (name == null) {
      return null;
    }
    StringBuilder builder = new StringBuilder();
    // The -1 limit keeps empty parts, so "a..b" becomes [a].[].[b].
    String[] parts = name.split("\\.", -1);
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) builder.append('.');
      if (parts[i].equals("*")) {
        builder.append(parts[i]);
      } else {
        // A close string inside a part is doubled, so with brackets a]b becomes [a]]b].
        builder.append(this.open).append(parts[i].replace(this.close, this.close + this.close)).append(this.close);
      }
    }
    return builder.toString();
  }

  public boolean supportsTop()
  {
    return this.top;
  }

  public boolean supportsLimit()
  {
    return this.limit;
  }

  public boolean supportsOffset()
  {
    return this.offset;
  }
}
