package ZaldaRia;

import java.util.regex.Pattern;

/**
 * This class wraps a regex Pattern and maps its own option bits
 * to the Pattern flags.
 */
class PatternMatcher {
    private int flags = 0;
    private Pattern pattern = null;

    /**
    * Creates a new pattern without options.
    * @param pattern The pattern to use.
    */
   public PatternMatcher(String pattern) {
       this(pattern, 0);
   }

   /**
    * Creates a new pattern.
    * @param pattern The pattern to use.
    * @param options 1 Dot matches all characters, including line terminators.
    *                2 ^ and $ operate on the lines in a multiline string (ignored when 1 is set).
    *                4 Case-insensitive matching.
    */
   public PatternMatcher(String pattern, int options) {
      flags = 0;
      // DOTALL and MULTILINE exclude each other: options 3 yield DOTALL only, options 6 yield
      // MULTILINE plus CASE_INSENSITIVE.
      if ((options & 0x1) == 0x1) {
         flags |= Pattern.DOTALL;
      } else if ((options & 0x2) == 0x2) {
         flags |= Pattern.MULTILINE;
      }
      if ((options & 0x4) == 0x4) {
         flags |= Pattern.CASE_INSENSITIVE;
      }
      // Invalid pattern syntax makes Pattern.compile throw PatternSyntaxException, so it surfaces
      // from the constructor.
      this.pattern = Pattern.compile(pattern, flags);
   }

    /**
     * Matches the given value to the pattern.
     * @param value The value to match.
     * @return The results.
     */
   public RegexMatch match(String value) {
       return new RegexMatch(value, pattern.matcher(value));
   }

    /**
     * Replaces matches of the pattern in the given text.
     * @param stringResults The block of text to perform replace on.
     * @param pattern The pattern to define.
     * @param replacementResults The replacement text.
     * @return The replaced string, or the text unchanged if nothing matches.
     */
    public static String replaceMatch(String stringResults, String pattern, String replacementResults) {
        // The pattern is compiled anew on every call, with no options.
        PatternMatcher matcher = new PatternMatcher(pattern);

        RegexMatch m = matcher.match(stringResults);
        if (!m.hasMatch()) {
            // With no match the original string object comes back unchanged.
            return stringResults;
        } else {
            return m.replace(replacementResults);
        }
    }
}
