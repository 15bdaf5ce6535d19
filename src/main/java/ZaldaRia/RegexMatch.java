package ZaldaRia;

import java.util.regex.Matcher;

/** The result of matching a PatternMatcher against a text. */
class RegexMatch
{
  private String text;
  private Matcher matcher;

  public RegexMatch(String text, Matcher matcher)
  {
    this.text = text;
    this.matcher = matcher;
  }

  public boolean hasMatch()
  {
    this.matcher.reset();
    return this.matcher.find();
  }

  // Replaces every match in the text; the replacement may use $n group references.
  public String replace(String replacement)
  {
    this.matcher.reset();
    return this.matcher.replaceAll(replacement);
  }
}
